package de.pelmelia.digitalLith.lut;

import java.awt.Color;

/**
 * Gradient bar over the saturation, shown for the current hue and brightness.
 */
public class SaturationSelector extends BaseColorSelector
{

   public SaturationSelector(Color color)
   {
      super(color, 1);
   }

   public float getSaturation()
   {
      return hsb[1];
   }

   @Override
   protected Color getGradientColor(float value)
   {
      return Color.getHSBColor(hsb[0], value, hsb[2]);
   }
}
