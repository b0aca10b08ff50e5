/*
 * Paints one colour over the whole component with a one-pixel gray outline; setColor swaps the
 * colour and repaints.
 */
package de.pelmelia.digitalLith.lut;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Shows a single colour as a filled rectangle.
 */
public class ColorPatch extends JComponent
{

   private static final int PATCH_WIDTH = 120;
   private static final int PATCH_HEIGHT = 60;

   private Color color;

   public ColorPatch(Color color)
   {
      this.color = color;
      setPreferredSize(new Dimension(PATCH_WIDTH, PATCH_HEIGHT));
   }

   public void setColor(Color color)
   {
      this.color = color;
      // Repaints so the new colour shows at once.
      repaint();
   }

   @Override
   protected void paintComponent(Graphics g)
   {
      g.setColor(color);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(Color.GRAY);
      // drawRect covers width + 1 pixels, so subtracting 1 keeps the outline inside the bounds.
      g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
   }
}
