package de.pelmelia.digitalLith.lut;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Common base of the hue, saturation and brightness selectors: a horizontal gradient bar with a
 * marker for the current value. Clicking or dragging moves the marker and fires change events;
 * the setters called from code fire none.
 */
public abstract class BaseColorSelector extends JComponent
{

   /**
    * Preferred width of the gradient bars, shared with the point selector.
    */
   static final int BAR_WIDTH = 720;
   /**
    * Space left and right of a bar, so the markers at both ends stay visible.
    */
   static final int MARGIN = 6;

   private static final int BAR_HEIGHT = 20;
   private static final int MARKER_HEIGHT = 8;
   private static final int GAP = 4;

   /**
    * Current colour as hue, saturation and brightness. The component edits one of them, the
    * others shape the gradient.
    */
   protected float[] hsb;
   private final int component;
   private final List<ChangeListener> changeListeners = new ArrayList<>();

   /**
    * @param color start colour
    * @param component index in the HSB values this selector edits: 0 hue, 1 saturation, 2 brightness
    */
   protected BaseColorSelector(Color color, int component)
   {
      this.component = component;
      this.hsb = toHSB(color);
      MouseAdapter adapter = new MouseAdapter() {
         @Override
         public void mousePressed(MouseEvent e)
         {
            setValueFromMouse(e.getX());
         }

         @Override
         public void mouseDragged(MouseEvent e)
         {
            setValueFromMouse(e.getX());
         }
      };
      addMouseListener(adapter);
      addMouseMotionListener(adapter);
   }

   /**
    * @param c RGB colour
    * @return hue, saturation and brightness of the colour, each 0..1
    */
   public static float[] toHSB(Color c)
   {
      return Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
   }

   public void addChangeListener(ChangeListener listener)
   {
      changeListeners.add(listener);
   }

   /**
    * Takes a new colour without firing. Grays carry no hue and black no saturation either, so
    * those values are kept from the current colour.
    *
    * @param c colour to show
    */
   public void setColor(Color c)
   {
      float[] values = toHSB(c);
      if (values[2] == 0f) {
         values[0] = hsb[0];
         values[1] = hsb[1];
      } else if (values[1] == 0f) {
         values[0] = hsb[0];
      }
      hsb = values;
      repaint();
   }

   /**
    * Takes new hue, saturation and brightness values without firing.
    *
    * @param hsbValues hue, saturation and brightness, each 0..1
    */
   public void setHSB(float[] hsbValues)
   {
      hsb = hsbValues.clone();
      repaint();
   }

   /**
    * @param value position in the bar, 0..1
    * @return the colour the gradient shows at that position
    */
   protected abstract Color getGradientColor(float value);

   @Override
   public Dimension getPreferredSize()
   {
      Insets insets = getInsets();
      return new Dimension(BAR_WIDTH + 2 * MARGIN + insets.left + insets.right,
                           2 * GAP + BAR_HEIGHT + MARKER_HEIGHT + insets.top + insets.bottom);
   }

   @Override
   protected void paintComponent(Graphics g)
   {
      Insets insets = getInsets();
      int x0 = insets.left + MARGIN;
      int y0 = insets.top + GAP;
      int width = getBarWidth();
      for (int i = 0; i < width; i++) {
         g.setColor(getGradientColor(i / (float) Math.max(1, width - 1)));
         g.drawLine(x0 + i, y0, x0 + i, y0 + BAR_HEIGHT - 1);
      }
      g.setColor(Color.GRAY);
      g.drawRect(x0 - 1, y0 - 1, width + 1, BAR_HEIGHT + 1);
      // Marker below the bar, pointing up to the current value
      float value = Math.max(0f, Math.min(1f, hsb[component]));
      int x = x0 + Math.round(value * (width - 1));
      int y = y0 + BAR_HEIGHT + 1;
      int half = MARKER_HEIGHT - 2;
      g.setColor(Color.DARK_GRAY);
      g.fillPolygon(new int[] {x, x - half, x + half}, new int[] {y, y + MARKER_HEIGHT, y + MARKER_HEIGHT}, 3);
   }

   private int getBarWidth()
   {
      Insets insets = getInsets();
      return Math.max(1, getWidth() - insets.left - insets.right - 2 * MARGIN);
   }

   private void setValueFromMouse(int mouseX)
   {
      int width = getBarWidth();
      float value = (mouseX - getInsets().left - MARGIN) / (float) Math.max(1, width - 1);
      hsb[component] = Math.max(0f, Math.min(1f, value));
      repaint();
      fireStateChanged();
   }

   private void fireStateChanged()
   {
      ChangeEvent event = new ChangeEvent(this);
      for (ChangeListener listener : new ArrayList<>(changeListeners)) {
         listener.stateChanged(event);
      }
   }
}
