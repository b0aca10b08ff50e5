package de.pelmelia.digitalLith.lut;

import de.pelmelia.digitalLith.ColoringDefinition;
import de.pelmelia.digitalLith.Preferences;
import de.pelmelia.digitalLith.Util;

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
 * Shows the LUT of a coloring definition as a gradient with its data points below it, and lets
 * the user select, add, move and remove the points (see LUT_CREATOR_POINT_SELECTOR_TIP). Every
 * completed operation stores the LUT definition in a history for undo and redo.
 */
public class PointSelector extends JComponent
{

   private static final int GAP = 4;
   private static final int BAR_HEIGHT = 40;
   private static final int MARKER_HEIGHT = 12;
   /**
    * Distance in pixels within which a click counts as a click on a point.
    */
   private static final int HIT_DISTANCE = 5;
   /**
    * Number of points taken from the LUT of a coloring that has no LUT definition.
    */
   private static final int SAMPLE_POINTS = 9;

   private final PointColorSource colorSource;
   /**
    * The edited coloring; its LUT definition belongs to this selector alone.
    */
   private ColoringDefinition coloring;
   /**
    * LUT of the definition, one RGBA entry per LUT position.
    */
   private int[][] lookupTable;
   private int selectedIndex = -1;
   private int dragIndex = -1;
   private boolean dragged = false;

   private final List<LutDefinition> history = new ArrayList<>();
   private int historyIndex = -1;
   /**
    * Point whose colour changes are merged into the last history state, -1 if none. Colour changes
    * come in series while a colour bar is dragged, and the series makes one step.
    */
   private int colorEditIndex = -1;

   private final List<ChangeListener> changeListeners = new ArrayList<>();
   private final List<PointOperationListener> pointOperationListeners = new ArrayList<>();

   public PointSelector(PointColorSource colorSource, ColoringDefinition coloring)
   {
      this.colorSource = colorSource;
      this.coloring = takeColoring(coloring);
      updateLookupTable();
      pushHistory();
      if (Preferences.getPreferences().showToolTips()) {
         setToolTipText(Util.getMessage("LUT_CREATOR_POINT_SELECTOR_TIP"));
      }
      MouseAdapter adapter = new MouseAdapter() {
         @Override
         public void mousePressed(MouseEvent e)
         {
            handlePress(e);
         }

         @Override
         public void mouseDragged(MouseEvent e)
         {
            handleDrag(e);
         }

         @Override
         public void mouseReleased(MouseEvent e)
         {
            // A completed move is one step in the history
            if (dragIndex >= 0 && dragged) {
               pushHistory();
            }
            dragIndex = -1;
            dragged = false;
         }
      };
      addMouseListener(adapter);
      addMouseMotionListener(adapter);
   }

   public void addChangeListener(ChangeListener listener)
   {
      changeListeners.add(listener);
   }

   public void addPointOperationListener(PointOperationListener listener)
   {
      pointOperationListeners.add(listener);
   }

   /**
    * @return a copy of the edited coloring, with its own copy of the LUT definition
    */
   public ColoringDefinition getColoring()
   {
      ColoringDefinition result = coloring.copy();
      result.setLookupDefinition(coloring.getLookupDefinition().copy());
      return result;
   }

   /**
    * Starts editing another coloring (a copy of it). The selection is dropped and the new state
    * goes into the history. No events are fired.
    */
   public void setColoring(ColoringDefinition coloring)
   {
      this.coloring = takeColoring(coloring);
      selectedIndex = -1;
      dragIndex = -1;
      updateLookupTable();
      pushHistory();
      repaint();
   }

   /**
    * @return the LUT colour at the middle position
    */
   public Color getMiddleColor()
   {
      return getTableColor(lookupTable.length / 2);
   }

   public boolean isPointSelected()
   {
      return selectedIndex >= 0;
   }

   /**
    * Sets the colour of the selected point, if any. No events are fired.
    */
   public void setSelectedColor(Color color)
   {
      if (selectedIndex < 0) {
         return;
      }
      int[] point = getPoints()[selectedIndex];
      if (point[1] == color.getRed() && point[2] == color.getGreen() && point[3] == color.getBlue()) {
         return;
      }
      point[1] = color.getRed();
      point[2] = color.getGreen();
      point[3] = color.getBlue();
      updateLookupTable();
      if (colorEditIndex == selectedIndex) {
         history.set(historyIndex, coloring.getLookupDefinition().copy());
      } else {
         pushHistory();
         colorEditIndex = selectedIndex;
      }
      repaint();
   }

   /**
    * Undo: goes back to the previous state of the LUT definition.
    */
   public void backInHistory()
   {
      if (historyIndex > 0) {
         historyIndex--;
         restoreHistory();
      }
   }

   /**
    * Redo: goes forward to the next state of the LUT definition.
    */
   public void forwardInHistory()
   {
      if (historyIndex < history.size() - 1) {
         historyIndex++;
         restoreHistory();
      }
   }

   /**
    * Copies a coloring for editing. ColoringDefinition.copy shares the LUT definition, so that is
    * copied too. LUT file name and data are cleared, as they would override the edited definition
    * or name another LUT. A coloring without definition gets one sampled from its current LUT.
    */
   private static ColoringDefinition takeColoring(ColoringDefinition c)
   {
      ColoringDefinition result = c.copy();
      LutDefinition definition = result.getLookupDefinition();
      if (definition == null) {
         // Reading a .lut file stores its definition in the coloring
         int[][] table = result.setupLookupTable(ColoringDefinition.MAX_LOOKUP_SIZE);
         definition = result.getLookupDefinition();
         if (definition == null) {
            definition = sampleDefinition(table);
         }
      }
      result.setLookupDefinition(definition.copy());
      result.setLookupTableName("");
      result.setLookupTableData(null);
      return result;
   }

   /**
    * @param table a lookup table, one RGBA entry per position
    * @return a definition with SAMPLE_POINTS evenly spread points of the table
    */
   private static LutDefinition sampleDefinition(int[][] table)
   {
      int lutSize = table.length;
      int[][] points = new int[SAMPLE_POINTS][];
      for (int i = 0; i < SAMPLE_POINTS; i++) {
         int position = Math.round(i * (lutSize - 1) / (float) (SAMPLE_POINTS - 1));
         points[i] = new int[] {position, table[position][0], table[position][1], table[position][2]};
      }
      return new LutDefinition(lutSize, points);
   }

   private int[][] getPoints()
   {
      return coloring.getLookupDefinition().getDataPoints();
   }

   private void updateLookupTable()
   {
      LutDefinition definition = coloring.getLookupDefinition();
      try {
         // Positions as given, so the gradient matches the points drawn below it
         lookupTable = new LutGenerator(definition, LutGenerator.DistMethod.GIVEN, 1.0).generateLut(definition.getLutSize(), 1.0);
      } catch (Exception e) {
         Util.logMessage(1, "Unable to generate lookup table from definition: ", e);
         lookupTable = coloring.setupGrayscaleLookupTable(definition.getLutSize());
      }
   }

   private Color getTableColor(int position)
   {
      int[] entry = lookupTable[position];
      return new Color(entry[0], entry[1], entry[2]);
   }

   private Color getPointColor(int index)
   {
      int[] point = getPoints()[index];
      return new Color(point[1], point[2], point[3]);
   }

   private void pushHistory()
   {
      // A new state drops the states that were undone
      while (history.size() > historyIndex + 1) {
         history.remove(history.size() - 1);
      }
      history.add(coloring.getLookupDefinition().copy());
      historyIndex = history.size() - 1;
      colorEditIndex = -1;
   }

   private void restoreHistory()
   {
      coloring.setLookupDefinition(history.get(historyIndex).copy());
      // The point indices may differ in the restored state
      selectedIndex = -1;
      dragIndex = -1;
      colorEditIndex = -1;
      updateLookupTable();
      repaint();
      fireStateChanged();
   }

   private void handlePress(MouseEvent e)
   {
      int top = getInsets().top + GAP;
      if (e.getY() < top || e.getY() > top + BAR_HEIGHT + MARKER_HEIGHT) {
         return;
      }
      int modifiers = e.getModifiersEx();
      boolean ctrl = (modifiers & InputEvent.CTRL_DOWN_MASK) != 0;
      boolean shift = (modifiers & InputEvent.SHIFT_DOWN_MASK) != 0;
      boolean alt = (modifiers & InputEvent.ALT_DOWN_MASK) != 0;
      int index = findPoint(e.getX());
      if (index >= 0) {
         pointClicked(index, ctrl, shift);
      } else if (e.getY() < top + BAR_HEIGHT) {
         patchClicked(toPosition(e.getX()), ctrl, shift, alt);
      }
   }

   /**
    * Click on an existing point: select it (and start a move), ctrl removes it, shift deselects it,
    * ctrl+shift hands its colour to the color tools without selecting it.
    */
   private void pointClicked(int index, boolean ctrl, boolean shift)
   {
      if (ctrl && shift) {
         firePointOperation(getPointColor(index));
      } else if (ctrl) {
         removePoint(index);
      } else if (shift) {
         if (index == selectedIndex) {
            selectedIndex = -1;
            colorEditIndex = -1;
            repaint();
         }
      } else {
         selectedIndex = index;
         colorEditIndex = -1;
         dragIndex = index;
         dragged = false;
         repaint();
         firePointOperation(getPointColor(index));
      }
   }

   /**
    * Click on the gradient: creates a point with the colour of the color tools, with ctrl with
    * their hue and a tone matching the position, with alt with the LUT colour at the position.
    * The new point is selected unless shift is held.
    */
   private void patchClicked(int position, boolean ctrl, boolean shift, boolean alt)
   {
      Color color;
      if (alt) {
         color = getTableColor(position);
      } else if (ctrl) {
         color = getToneColor(colorSource.getCurrentPointHsbColor().hue(), position / (float) (lookupTable.length - 1));
      } else {
         color = colorSource.getCurrentPointColor();
      }
      int index = insertPoint(position, color);
      updateLookupTable();
      if (shift) {
         // The selection stays on its point, which may have moved up by one
         if (selectedIndex >= index) {
            selectedIndex++;
         }
         pushHistory();
         repaint();
         fireStateChanged();
      } else {
         selectedIndex = index;
         dragIndex = index;
         dragged = false;
         pushHistory();
         repaint();
         firePointOperation(color);
      }
   }

   /**
    * Inserts a point in position order.
    *
    * @return index of the new point
    */
   private int insertPoint(int position, Color color)
   {
      int[][] points = getPoints();
      int index = 0;
      while (index < points.length && points[index][0] < position) {
         index++;
      }
      int[][] newPoints = new int[points.length + 1][];
      System.arraycopy(points, 0, newPoints, 0, index);
      newPoints[index] = new int[] {position, color.getRed(), color.getGreen(), color.getBlue()};
      System.arraycopy(points, index, newPoints, index + 1, points.length - index);
      coloring.getLookupDefinition().setDataPoints(newPoints);
      return index;
   }

   private void removePoint(int index)
   {
      int[][] points = getPoints();
      // A LUT definition needs two points at least
      if (points.length <= 2) {
         return;
      }
      int[][] newPoints = new int[points.length - 1][];
      System.arraycopy(points, 0, newPoints, 0, index);
      System.arraycopy(points, index + 1, newPoints, index, points.length - index - 1);
      coloring.getLookupDefinition().setDataPoints(newPoints);
      if (selectedIndex == index) {
         selectedIndex = -1;
      } else if (selectedIndex > index) {
         selectedIndex--;
      }
      updateLookupTable();
      pushHistory();
      repaint();
      fireStateChanged();
   }

   private void handleDrag(MouseEvent e)
   {
      if (dragIndex < 0) {
         return;
      }
      int[][] points = getPoints();
      // A point moves between its neighbours only, so the points stay in order
      int min = dragIndex > 0 ? points[dragIndex - 1][0] + 1 : 0;
      int max = dragIndex < points.length - 1 ? points[dragIndex + 1][0] - 1 : lookupTable.length - 1;
      int position = Math.max(min, Math.min(max, toPosition(e.getX())));
      if (position != points[dragIndex][0]) {
         points[dragIndex][0] = position;
         dragged = true;
         updateLookupTable();
         repaint();
         fireStateChanged();
      }
   }

   /**
    * @return index of the point nearest to x within HIT_DISTANCE, -1 if none
    */
   private int findPoint(int x)
   {
      int[][] points = getPoints();
      int found = -1;
      int distance = HIT_DISTANCE + 1;
      for (int i = 0; i < points.length; i++) {
         int d = Math.abs(toX(points[i][0]) - x);
         if (d < distance) {
            distance = d;
            found = i;
         }
      }
      return found;
   }

   /**
    * Colour of the given hue whose luminance matches the gray value. It lies on the way from black
    * over the full hue to white, and is found there by bisection.
    */
   private static Color getToneColor(float hue, float gray)
   {
      float low = 0f;
      float high = 1f;
      for (int i = 0; i < 20; i++) {
         float mid = (low + high) / 2;
         if (getLuminance(getToneWayColor(hue, mid)) < gray) {
            low = mid;
         } else {
            high = mid;
         }
      }
      return getToneWayColor(hue, (low + high) / 2);
   }

   private static Color getToneWayColor(float hue, float t)
   {
      // First half raises the brightness of the full hue, second half lowers its saturation
      if (t < 0.5f) {
         return Color.getHSBColor(hue, 1f, 2 * t);
      }
      return Color.getHSBColor(hue, 2 * (1 - t), 1f);
   }

   private static float getLuminance(Color c)
   {
      return (0.299f * c.getRed() + 0.587f * c.getGreen() + 0.114f * c.getBlue()) / 255f;
   }

   private int getBarX()
   {
      return getInsets().left + BaseColorSelector.MARGIN;
   }

   private int getBarWidth()
   {
      Insets insets = getInsets();
      return Math.max(2, getWidth() - insets.left - insets.right - 2 * BaseColorSelector.MARGIN);
   }

   private int toX(int position)
   {
      return getBarX() + Math.round(position * (getBarWidth() - 1) / (float) Math.max(1, lookupTable.length - 1));
   }

   private int toPosition(int x)
   {
      int position = Math.round((x - getBarX()) * (lookupTable.length - 1) / (float) (getBarWidth() - 1));
      return Math.max(0, Math.min(lookupTable.length - 1, position));
   }

   @Override
   public Dimension getPreferredSize()
   {
      Insets insets = getInsets();
      return new Dimension(BaseColorSelector.BAR_WIDTH + 2 * BaseColorSelector.MARGIN + insets.left + insets.right,
                           GAP + BAR_HEIGHT + 1 + MARKER_HEIGHT + insets.top + insets.bottom);
   }

   @Override
   protected void paintComponent(Graphics g)
   {
      int x0 = getBarX();
      int y0 = getInsets().top + GAP;
      int width = getBarWidth();
      for (int i = 0; i < width; i++) {
         g.setColor(getTableColor(toPosition(x0 + i)));
         g.drawLine(x0 + i, y0, x0 + i, y0 + BAR_HEIGHT - 1);
      }
      g.setColor(Color.GRAY);
      g.drawRect(x0 - 1, y0 - 1, width + 1, BAR_HEIGHT + 1);
      // Points as triangles below the bar, filled with their colour
      int[][] points = getPoints();
      int y = y0 + BAR_HEIGHT + 1;
      int half = MARKER_HEIGHT / 2;
      for (int i = 0; i < points.length; i++) {
         int x = toX(points[i][0]);
         int[] xs = {x, x - half, x + half};
         int[] ys = {y, y + MARKER_HEIGHT, y + MARKER_HEIGHT};
         g.setColor(getPointColor(i));
         g.fillPolygon(xs, ys, 3);
         g.setColor(i == selectedIndex ? Color.BLACK : Color.GRAY);
         g.drawPolygon(xs, ys, 3);
         if (i == selectedIndex) {
            // The selected point is also marked in the bar
            g.setColor(Color.BLACK);
            g.drawLine(x - 1, y0, x - 1, y0 + BAR_HEIGHT - 1);
            g.drawLine(x + 1, y0, x + 1, y0 + BAR_HEIGHT - 1);
            g.setColor(Color.WHITE);
            g.drawLine(x, y0, x, y0 + BAR_HEIGHT - 1);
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

   private void firePointOperation(Color color)
   {
      PointEvent event = new PointEvent(this, color);
      for (PointOperationListener listener : new ArrayList<>(pointOperationListeners)) {
         listener.executePointOperation(event);
      }
   }
}
