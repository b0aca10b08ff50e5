package de.pelmelia.digitalLith.lut;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Grid of swatches of the favourite colours, filled row by row; free cells show an empty frame.
 * A click on a favourite fires a change event, isCtrlClick tells whether ctrl was held.
 */
public class FavoriteColorPicker extends JComponent
{

   private static final int CELL_SIZE = 24;
   private static final int CELL_GAP = 4;

   private List<HsbColor> colors;
   private final int cols;
   private final int rows;
   private int selectedIndex = -1;
   private boolean ctrlClick = false;
   private final List<ChangeListener> changeListeners = new ArrayList<>();

   public FavoriteColorPicker(List<HsbColor> colors, int cols, int rows)
   {
      this.colors = new ArrayList<>(colors);
      this.cols = cols;
      this.rows = rows;
      addMouseListener(new MouseAdapter() {
         @Override
         public void mousePressed(MouseEvent e)
         {
            handlePress(e);
         }
      });
   }

   public void addChangeListener(ChangeListener listener)
   {
      changeListeners.add(listener);
   }

   /**
    * Shows a new list of favourites; the last pick is forgotten, as its index may have changed.
    */
   public void setColors(List<HsbColor> colors)
   {
      this.colors = new ArrayList<>(colors);
      selectedIndex = -1;
      ctrlClick = false;
      repaint();
   }

   /**
    * @return index of the last picked favourite, -1 if none
    */
   public int getSelectedIndex()
   {
      return selectedIndex;
   }

   /**
    * @return true if ctrl was held on the last pick
    */
   public boolean isCtrlClick()
   {
      return ctrlClick;
   }

   private void handlePress(MouseEvent e)
   {
      Insets insets = getInsets();
      int col = (e.getX() - insets.left) / (CELL_SIZE + CELL_GAP);
      int row = (e.getY() - insets.top) / (CELL_SIZE + CELL_GAP);
      if (e.getX() < insets.left || e.getY() < insets.top || col >= cols || row >= rows) {
         return;
      }
      int index = row * cols + col;
      // Free cells cannot be picked
      if (index < colors.size()) {
         selectedIndex = index;
         ctrlClick = (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0;
         fireStateChanged();
      }
   }

   @Override
   public Dimension getPreferredSize()
   {
      Insets insets = getInsets();
      return new Dimension(cols * (CELL_SIZE + CELL_GAP) + insets.left + insets.right,
                           rows * (CELL_SIZE + CELL_GAP) + insets.top + insets.bottom);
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
      for (int i = 0; i < cols * rows; i++) {
         int x = insets.left + (i % cols) * (CELL_SIZE + CELL_GAP);
         int y = insets.top + (i / cols) * (CELL_SIZE + CELL_GAP);
         if (i < colors.size()) {
            g.setColor(colors.get(i).rgb());
            g.fillRect(x, y, CELL_SIZE, CELL_SIZE);
         }
         g.setColor(Color.GRAY);
         g.drawRect(x, y, CELL_SIZE - 1, CELL_SIZE - 1);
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
