package de.pelmelia.digitalLith;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Editor for a list of curves over 0..1 in both axes, one of them selected. All curves are drawn
 * on a grid, the selected one highlighted with its points. On the selected curve a press near a
 * point drags it, a press elsewhere between start and end adds a point there, and a right click on
 * an inner point removes it. Start and end points only move up and down. Every change of a curve
 * fires a ChangeEvent with this control as source.
 */
public class CurveControl extends JComponent
{
	private static final int GRID_DIVISIONS = 10;

	private final int size;
	private final int margin;
	private final int pointSize;

	private List<CurveDescriptor> curves = new ArrayList<>();
	private int selectedIndex = 0;
	private boolean copyCurves = false;
	/**
	 * Index of the point of the selected curve that is being dragged, -1 when none.
	 */
	private int dragIndex = -1;

	/**
	 * @param size width and height of the curve area in pixels
	 * @param margin free space around the curve area, so points on its edges can be grabbed
	 * @param pointSize size of the drawn points and the distance within which a press grabs one
	 */
	public CurveControl(final int size, final int margin, final int pointSize)
	{
		this.size = size;
		this.margin = margin;
		this.pointSize = pointSize;

		final MouseAdapter mouse = new MouseAdapter()
		{
			@Override
			public void mousePressed(final MouseEvent e)
			{
				pressed(e);
			}

			@Override
			public void mouseDragged(final MouseEvent e)
			{
				dragged(e);
			}

			@Override
			public void mouseReleased(final MouseEvent e)
			{
				CurveControl.this.dragIndex = -1;
				repaint();
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	/**
	 * With copy false the control edits the given curves themselves, otherwise copies of them; the
	 * same holds for later setCurves and resetSelectedCurve calls.
	 */
	public void initialize(final List<CurveDescriptor> curves, final int selectedIndex, final boolean copy)
	{
		this.copyCurves = copy;
		this.selectedIndex = selectedIndex;
		setCurves(curves);
	}

	/**
	 * Replaces all curves and keeps the selected index. Fires no ChangeEvent.
	 */
	public void setCurves(final List<CurveDescriptor> curves)
	{
		this.curves = new ArrayList<>();
		for (CurveDescriptor curve : curves)
		{
			this.curves.add(this.copyCurves ? curve.copy() : curve);
		}
		this.dragIndex = -1;
		repaint();
	}

	/**
	 * The curves in the order given to initialize or setCurves, read only.
	 */
	public List<CurveDescriptor> getCurves()
	{
		return Collections.unmodifiableList(this.curves);
	}

	public int getSelectedIndex()
	{
		return this.selectedIndex;
	}

	public void setSelectedCurve(final int index)
	{
		this.selectedIndex = index;
		this.dragIndex = -1;
		repaint();
	}

	/**
	 * Replaces the selected curve and fires a ChangeEvent.
	 */
	public void resetSelectedCurve(final CurveDescriptor curve)
	{
		if (getSelectedCurve() == null)
		{
			return;
		}
		this.curves.set(this.selectedIndex, this.copyCurves ? curve.copy() : curve);
		this.dragIndex = -1;
		curveChanged();
	}

	public void addChangeListener(final ChangeListener listener)
	{
		this.listenerList.add(ChangeListener.class, listener);
	}

	@Override
	public Dimension getPreferredSize()
	{
		if (isPreferredSizeSet())
		{
			return super.getPreferredSize();
		}
		final Insets insets = getInsets();
		return new Dimension(this.size + 2 * this.margin + insets.left + insets.right, this.size + 2 * this.margin + insets.top + insets.bottom);
	}

	private CurveDescriptor getSelectedCurve()
	{
		if (this.selectedIndex < 0 || this.selectedIndex >= this.curves.size())
		{
			return null;
		}
		return this.curves.get(this.selectedIndex);
	}

	private void curveChanged()
	{
		repaint();
		final ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : this.listenerList.getListeners(ChangeListener.class))
		{
			listener.stateChanged(event);
		}
	}

	/**
	 * The curve area inside border and margin; it follows the actual size of the control.
	 */
	private Rectangle getCurveArea()
	{
		final Insets insets = getInsets();
		final int width = getWidth() - insets.left - insets.right - 2 * this.margin;
		final int height = getHeight() - insets.top - insets.bottom - 2 * this.margin;
		return new Rectangle(insets.left + this.margin, insets.top + this.margin, Math.max(width, 1), Math.max(height, 1));
	}

	private static double toPixelX(final Rectangle area, final double x)
	{
		return area.x + x * area.width;
	}

	private static double toPixelY(final Rectangle area, final double y)
	{
		return area.y + (1.0 - y) * area.height;
	}

	private static double clamp(final double value, final double low, final double high)
	{
		return Math.max(low, Math.min(high, value));
	}

	/**
	 * Index of the point of the curve nearest to the pixel position, within pointSize, or -1.
	 */
	private int findPoint(final CurveDescriptor curve, final Rectangle area, final int px, final int py)
	{
		int result = -1;
		double best = this.pointSize;
		final List<CoordinatePoint> points = curve.getPoints();
		for (int i = 0; i < points.size(); i++)
		{
			final double distance = Math.hypot(toPixelX(area, points.get(i).x) - px, toPixelY(area, points.get(i).y) - py);
			if (distance <= best)
			{
				best = distance;
				result = i;
			}
		}
		return result;
	}

	private void pressed(final MouseEvent e)
	{
		final CurveDescriptor curve = getSelectedCurve();
		if (curve == null)
		{
			return;
		}
		final Rectangle area = getCurveArea();
		final List<CoordinatePoint> points = curve.getPoints();
		final int hit = findPoint(curve, area, e.getX(), e.getY());

		if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())
		{
			// Start and end points cannot be removed.
			if (hit > 0 && hit < points.size() - 1)
			{
				curve.removePoint(hit);
				this.dragIndex = -1;
				curveChanged();
			}
			return;
		}
		if (!SwingUtilities.isLeftMouseButton(e))
		{
			return;
		}
		if (hit >= 0)
		{
			this.dragIndex = hit;
			repaint();
			return;
		}

		// A new point goes between start and end, at least one pixel away from its neighbours.
		final double gap = 1.0 / area.width;
		final double x = (e.getX() - area.x) / (double) area.width;
		final double y = clamp(1.0 - (e.getY() - area.y) / (double) area.height, 0.0, 1.0);
		int next = 1;
		while (next < points.size() - 1 && points.get(next).x < x)
		{
			next++;
		}
		if (points.size() < 2 || x - points.get(next - 1).x < gap || points.get(next).x - x < gap)
		{
			return;
		}
		curve.addPoint(new CoordinatePoint(x, y));
		this.dragIndex = next;
		curveChanged();
	}

	private void dragged(final MouseEvent e)
	{
		final CurveDescriptor curve = getSelectedCurve();
		if (curve == null || this.dragIndex < 0 || this.dragIndex >= curve.getPoints().size())
		{
			return;
		}
		final Rectangle area = getCurveArea();
		final List<CoordinatePoint> points = curve.getPoints();
		final CoordinatePoint old = points.get(this.dragIndex);
		final double y = clamp(1.0 - (e.getY() - area.y) / (double) area.height, 0.0, 1.0);
		double x = old.x;
		if (this.dragIndex > 0 && this.dragIndex < points.size() - 1)
		{
			// Inner points stay between their neighbours, so the index of the point is kept.
			final double gap = 1.0 / area.width;
			final double low = points.get(this.dragIndex - 1).x + gap;
			final double high = points.get(this.dragIndex + 1).x - gap;
			if (low <= high)
			{
				x = clamp((e.getX() - area.x) / (double) area.width, low, high);
			}
		}
		if (x != old.x || y != old.y)
		{
			curve.setPoint(this.dragIndex, new CoordinatePoint(x, y));
			curveChanged();
		}
	}

	@Override
	protected void paintComponent(final Graphics g)
	{
		final Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		final Rectangle area = getCurveArea();
		final Color background = UIManager.getColor("TextField.background");
		final Color foreground = UIManager.getColor("Label.foreground");
		final Color highlight = UIManager.getColor("List.selectionBackground");

		g2.setColor(background);
		g2.fillRect(area.x, area.y, area.width, area.height);

		g2.setColor(withAlpha(foreground, 50));
		for (int i = 1; i < GRID_DIVISIONS; i++)
		{
			final int gx = (int) Math.round(toPixelX(area, i / (double) GRID_DIVISIONS));
			final int gy = (int) Math.round(toPixelY(area, i / (double) GRID_DIVISIONS));
			g2.drawLine(gx, area.y, gx, area.y + area.height);
			g2.drawLine(area.x, gy, area.x + area.width, gy);
		}
		g2.setColor(withAlpha(foreground, 120));
		g2.drawRect(area.x, area.y, area.width, area.height);

		// The selected curve is drawn last, on top of the others.
		g2.setStroke(new BasicStroke(1.0f));
		g2.setColor(withAlpha(foreground, 110));
		for (int i = 0; i < this.curves.size(); i++)
		{
			if (i != this.selectedIndex)
			{
				g2.draw(curvePath(this.curves.get(i), area));
			}
		}

		final CurveDescriptor selected = getSelectedCurve();
		if (selected != null)
		{
			g2.setStroke(new BasicStroke(2.0f));
			g2.setColor(highlight);
			g2.draw(curvePath(selected, area));

			g2.setStroke(new BasicStroke(1.0f));
			final List<CoordinatePoint> points = selected.getPoints();
			for (int i = 0; i < points.size(); i++)
			{
				final int px = (int) Math.round(toPixelX(area, points.get(i).x)) - this.pointSize / 2;
				final int py = (int) Math.round(toPixelY(area, points.get(i).y)) - this.pointSize / 2;
				g2.setColor(i == this.dragIndex ? foreground : highlight);
				g2.fillOval(px, py, this.pointSize, this.pointSize);
				g2.setColor(foreground);
				g2.drawOval(px, py, this.pointSize, this.pointSize);
			}
		}
		g2.dispose();
	}

	/**
	 * The curve with one segment per pixel column, its values limited to 0..1 as in the lookup
	 * tables.
	 */
	private static Path2D curvePath(final CurveDescriptor curve, final Rectangle area)
	{
		final CubicSpline spline = curve.getCubicSpline();
		final Path2D path = new Path2D.Double();
		for (int i = 0; i <= area.width; i++)
		{
			final double x = i / (double) area.width;
			final double py = toPixelY(area, spline.evaluate(x, 0.0, 1.0));
			if (i == 0)
			{
				path.moveTo(area.x, py);
			}
			else
			{
				path.lineTo(area.x + i, py);
			}
		}
		return path;
	}

	private static Color withAlpha(final Color color, final int alpha)
	{
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
	}
}
