package de.pelmelia.digitalLith;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Picks hue (left to right) and saturation (bottom to top) on a field drawn at the brightness of
 * the given color; that brightness is kept. A press or drag moves the marker and fires a
 * ChangeEvent with this selector as source.
 */
public class HSBColorSelector extends JComponent {

	// Three selectors with etched borders side by side are as wide as the 500 pixel gradient
	// above them in the color dialog.
	private static final int FIELD_WIDTH = 156;
	private static final int FIELD_HEIGHT = 100;
	private static final int MARKER_SIZE = 8;

	private float hue = 0.0f;
	private float saturation = 0.0f;
	private float brightness = 0.0f;

	private BufferedImage field = null;

	public HSBColorSelector( Color color) {
		setColor( color);

		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed( MouseEvent e) {
				pick( e.getX(), e.getY());
			}

			@Override
			public void mouseDragged( MouseEvent e) {
				pick( e.getX(), e.getY());
			}
		};
		addMouseListener( mouse);
		addMouseMotionListener( mouse);
	}

	/**
	  * The picked hue and saturation at the kept brightness.
	  */

	public Color getColor() {
		return new Color( Color.HSBtoRGB( hue, saturation, brightness));
	}

	/**
	  * Takes hue, saturation and brightness of the color. Fires no ChangeEvent.
	  */

	public void setColor( Color color) {
		float[] hsb = Color.RGBtoHSB( color.getRed(), color.getGreen(), color.getBlue(), null);
		hue = hsb[0];
		saturation = hsb[1];
		if ( brightness != hsb[2])
			field = null;
		brightness = hsb[2];
		repaint();
	}

	public void addChangeListener( ChangeListener listener) {
		listenerList.add( ChangeListener.class, listener);
	}

	@Override
	public Dimension getPreferredSize() {
		if ( isPreferredSizeSet())
			return super.getPreferredSize();
		Insets insets = getInsets();
		return new Dimension( FIELD_WIDTH + insets.left + insets.right, FIELD_HEIGHT + insets.top + insets.bottom);
	}

	private void pick( int x, int y) {
		Insets insets = getInsets();
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;
		if ( width < 2 || height < 2)
			return;

		float h = Math.max( 0.0f, Math.min( 1.0f, (x - insets.left) / (float)(width - 1)));
		float s = Math.max( 0.0f, Math.min( 1.0f, 1.0f - (y - insets.top) / (float)(height - 1)));
		if ( h == hue && s == saturation)
			return;

		hue = h;
		saturation = s;
		repaint();

		ChangeEvent event = new ChangeEvent( this);
		for ( ChangeListener listener : listenerList.getListeners( ChangeListener.class))
			listener.stateChanged( event);
	}

	@Override
	public void paintComponent( Graphics g) {
		Insets insets = getInsets();
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;
		if ( width < 2 || height < 2)
			return;

		// Rebuilt on resize and when the brightness changes.
		if ( field == null || field.getWidth() != width || field.getHeight() != height) {
			field = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB);
			for ( int j = 0; j < height; j++) {
				float s = 1.0f - j / (float)(height - 1);
				for ( int i = 0; i < width; i++)
					field.setRGB( i, j, Color.HSBtoRGB( i / (float)(width - 1), s, brightness));
			}
		}
		g.drawImage( field, insets.left, insets.top, null);

		// The marker is black on bright fields and white on dark ones.
		int mx = insets.left + Math.round( hue * (width - 1));
		int my = insets.top + Math.round( (1.0f - saturation) * (height - 1));
		g.setColor( brightness > 0.5f ? Color.BLACK : Color.WHITE);
		g.drawOval( mx - MARKER_SIZE / 2, my - MARKER_SIZE / 2, MARKER_SIZE, MARKER_SIZE);
	}
}
