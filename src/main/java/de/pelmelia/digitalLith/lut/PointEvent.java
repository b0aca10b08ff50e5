package de.pelmelia.digitalLith.lut;

import java.awt.Color;
import java.util.EventObject;

/**
 * Sent by the point selector when a point operation hands a colour to the color tools.
 */
public class PointEvent extends EventObject
{

   private final Color selectedColor;

   public PointEvent(Object source, Color selectedColor)
   {
      super(source);
      this.selectedColor = selectedColor;
   }

   /**
    * @return the colour of the point the operation was made on
    */
   public Color getSelectedColor()
   {
      return selectedColor;
   }
}
