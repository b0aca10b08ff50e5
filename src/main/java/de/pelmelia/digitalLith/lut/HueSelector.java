package de.pelmelia.digitalLith.lut;

import java.awt.Color;

/**
 * Gradient bar over all hues at full saturation and brightness.
 */
public class HueSelector extends BaseColorSelector
{

   public HueSelector(Color color)
   {
      super(color, 0);
   }

   public float getHue()
   {
      return hsb[0];
   }

   /**
    * Sets the hue without firing a change event.
    */
   public void setHue(float hue)
   {
      hsb[0] = hue;
      repaint();
   }

   @Override
   protected Color getGradientColor(float value)
   {
      return Color.getHSBColor(value, 1f, 1f);
   }
}
