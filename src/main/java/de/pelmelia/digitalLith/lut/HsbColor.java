package de.pelmelia.digitalLith.lut;

import java.awt.Color;

/**
 * A colour given by hue, saturation and brightness, each in the range 0..1, e.g. a favourite LUT
 * colour.
 */
public record HsbColor(float hue, float saturation, float brightness)
{

   /**
    * @return a new array holding hue, saturation and brightness in this order
    */
   public float[] hsb()
   {
      return new float[] {hue, saturation, brightness};
   }

   /**
    * @return the same colour as RGB
    */
   public Color rgb()
   {
      return Color.getHSBColor(hue, saturation, brightness);
   }
}
