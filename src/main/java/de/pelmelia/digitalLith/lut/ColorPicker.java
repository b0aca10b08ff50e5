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
 * Grid of colour swatches of one hue: saturation grows from left (gray) to right (full), brightness
 * falls from top (full) to bottom. A click picks a swatch and fires a change event.
 */
public class ColorPicker extends JComponent
{

   private static final int COLS = 10;
   private static final int ROWS = 10;
   private static final int CELL_SIZE = 28;
   private static final int CELL_GAP = 2;

   private float hue;
   private int selectedIndex = -1;
   private final List<ChangeListener> changeListeners = new ArrayList<>();

   public ColorPicker(float hue)
   {
      this.hue = hue;
      addMouseListener(new MouseAdapter() {
         @Override
         public void mousePressed(MouseEvent e)
         {
            Insets insets = getInsets();
            int col = (e.getX() - insets.left) / (CELL_SIZE + CELL_GAP);
            int row = (e.getY() - insets.top) / (CELL_SIZE + CELL_GAP);
            if (e.getX() >= insets.left && e.getY() >= insets.top && col < COLS && row < ROWS) {
               selectedIndex = row * COLS + col;
               repaint();
               fireStateChanged();
            }
         }
      });
   }

   public void addChangeListener(ChangeListener listener)
   {
      changeListeners.add(listener);
   }

   /**
    * Shows the swatches of another hue; the picked position is kept.
    */
   public void setHue(float hue)
   {
      this.hue = hue;
      repaint();
   }

   /**
    * @return index of the picked swatch (row by row), -1 before the first pick
    */
   public int getSelectedIndex()
   {
      return selectedIndex;
   }

   /**
    * @return colour of the picked swatch in the current hue, null before the first pick
    */
   public HsbColor getSelectedColor()
   {
      if (selectedIndex < 0) {
         return null;
      }
      return new HsbColor(hue, getSaturation(selectedIndex % COLS), getBrightness(selectedIndex / COLS));
   }

   private static float getSaturation(int col)
   {
      return col / (float) (COLS - 1);
   }

   private static float getBrightness(int row)
   {
      return (ROWS - row) / (float) ROWS;
   }

   @Override
   public Dimension getPreferredSize()
   {
      Insets insets = getInsets();
      return new Dimension(COLS * (CELL_SIZE + CELL_GAP) + insets.left + insets.right,
                           ROWS * (CELL_SIZE + CELL_GAP) + insets.top + insets.bottom);
   }

   @Override
   public Dimension getMaximumSize()
   {
      // Keeps the grid at its size inside box layouts
      return getPreferredSize();
   }

   @Override
   protected void paintComponent(Graphics g)
   {
      Insets insets = getInsets();
      for (int row = 0; row < ROWS; row++) {
         for (int col = 0; col < COLS; col++) {
            int x = insets.left + col * (CELL_SIZE + CELL_GAP);
            int y = insets.top + row * (CELL_SIZE + CELL_GAP);
            g.setColor(Color.getHSBColor(hue, getSaturation(col), getBrightness(row)));
            g.fillRect(x, y, CELL_SIZE, CELL_SIZE);
            if (row * COLS + col == selectedIndex) {
               g.setColor(Color.BLACK);
               g.drawRect(x, y, CELL_SIZE - 1, CELL_SIZE - 1);
               g.setColor(Color.WHITE);
               g.drawRect(x + 1, y + 1, CELL_SIZE - 3, CELL_SIZE - 3);
            }
         }
      }
   }

   private void fireStateChanged()
   {
      ChangeEvent event = new ChangeEvent(this);
      for (ChangeListener listener : new ArrayList<>(changeListeners)) {
         listener.stateChanged(event);
      }
   }
}
