package de.pelmelia.digitalLith.lut;

import java.awt.Color;

/**
 * Gradient bar over the brightness, shown for the current hue and saturation.
 */
public class BrightnessSelector extends BaseColorSelector
{

   public BrightnessSelector(Color color)
   {
      super(color, 2);
   }

   public float getBrightness()
   {
      return hsb[2];
   }

   @Override
   protected Color getGradientColor(float value)
   {
      return Color.getHSBColor(hsb[0], hsb[1], value);
   }
}
