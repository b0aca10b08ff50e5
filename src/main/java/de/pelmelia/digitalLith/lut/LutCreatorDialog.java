/*
 * Provides a modal dialog for editing the lookup table of a coloring definition. The point
 * selector holds a working copy of the coloring, while the hue, saturation and brightness sliders,
 * a hue picker, the favorite swatches and six numeric fields all edit the color of the selected
 * point. Every listener callback ends in one of the updateAll overloads, which push a single color
 * into all widgets and, when asked, refresh the live image preview. The shared inUpdateState flag
 * stops these programmatic widget updates from re-entering the handlers. Callers show the dialog,
 * then read isCancelled, isSaveLut, getColoringDefinition and getFavoriteColors after it closes.
 */
package de.pelmelia.digitalLith.lut;

import de.pelmelia.digitalLith.ColoringDefinition;
import de.pelmelia.digitalLith.DigitalLith;
import de.pelmelia.digitalLith.Preferences;
import de.pelmelia.digitalLith.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog for LUT definitions
 *
 */
public class LutCreatorDialog extends JDialog implements ChangeListener, ActionListener, PointColorSource, PointOperationListener, FocusListener
{

   /**
    * The favorites grid is 6 columns by 4 rows, so NUM_FAV_COLS is 24. It caps both the colors
    * loaded from preferences and the colors the add button may append.
    */
   private static int FAV_COLS_X = 6;
   private static int FAV_COLS_Y = 4;
   private static int NUM_FAV_COLS = FAV_COLS_X * FAV_COLS_Y;

   private ColorPicker colorPicker;
   private HueSelector hueSelector;
   private SaturationSelector saturationSelector;
   private BrightnessSelector brightnessSelector;
   private PointSelector pointSelector;
   private ColorPatch colorPatch;
   private FavoriteColorPicker favoritePicker;

   private JTextField redInput = new JTextField(8);
   private JTextField greenInput = new JTextField(8);
   private JTextField blueInput = new JTextField(8);
   private JTextField hueInput = new JTextField(8);
   private JTextField saturationInput = new JTextField(8);
   private JTextField brightnessInput = new JTextField(8);

   private JButton okButton = new JButton(Util.getMessage("OK_BUTTON"));
   private JButton cancelButton = new JButton(Util.getMessage("CANCEL_BUTTON"));
   private JButton addFavoriteButton = new JButton(Util.getMessage("ADD_FAVORITE_COLOR_BUTTON"));
   private JButton saveButton = new JButton(Util.getMessage("OK_AND_SAVE"));
   private JButton restartButton = new JButton(Util.getMessage("RESTART_LUT_BUTTON"));
   private JButton resetButton = new JButton(Util.getMessage("RESET_LUT_BUTTON"));
   private JButton setButton = new JButton(Util.getMessage("LUT_SAVEPOINT_BUTTON"));

   /**
    * Set while a handler runs. Setting values on the sliders, picker and point selector can fire
    * change events back into this dialog, and those events are ignored while the flag is true.
    */
   private boolean inUpdateState = false;

   /**
    * Also serves as the savepoint. The set button replaces it with the point selector's current
    * coloring, the restart button restores it, and the reset button starts from a copy of it.
    */
   private ColoringDefinition coloring;  // Stores the current coloring definition, especially the LUT definition
   
   /**
    * Starts as true, so closing the window without pressing OK or save reads as a cancel.
    */
   private boolean cancelled = true;
   private boolean saveLut = false;
   private DigitalLith digitalLith;
   /**
    * The modifier for the undo and redo keystrokes: Meta on a Mac, Ctrl otherwise, as chosen in
    * the static block below.
    */
   private static int commandMask;
   private List<HsbColor> favoriteColors;

   static {
      if (Util.getIntegration().isMac()) {
         commandMask = InputEvent.META_DOWN_MASK;
      } else {
         commandMask = InputEvent.CTRL_DOWN_MASK;
      }
   }

   public LutCreatorDialog(DigitalLith digitalLith, ColoringDefinition coloring)
   {
      super(digitalLith, Util.getMessage("LUT_DIALOG_TITLE"), true);
      initialize(digitalLith, coloring);
   }

   private void initialize(DigitalLith digitalLith, ColoringDefinition coloring)
   {
      // Copies at most NUM_FAV_COLS preference colors into a list owned by this dialog. For
      // example, 30 stored colors leave only the first 24 here.
      favoriteColors = new ArrayList<>();
      List<HsbColor> prefColors = Preferences.getPreferences().getFavoriteLutColors();
      int prefNum = Math.min(prefColors.size(), NUM_FAV_COLS);
      for (int i = 0; i < prefNum; i++) {
         favoriteColors.add(prefColors.get(i));
      }
      
      // Edits go to the object returned by coloring.copy(), not to the passed definition. Callers
      // get the edited result through getColoringDefinition.
      this.coloring = coloring.copy();
      // Create all selector components
      setLayout(new BorderLayout());
      pointSelector = new PointSelector(this, this.coloring);
      // Every color widget and the text fields start from the point selector's middle color.
      Color color = pointSelector.getMiddleColor();
      hueSelector = new HueSelector(color);
      saturationSelector = new SaturationSelector(color);
      brightnessSelector = new BrightnessSelector(color);
      // The color picker is seeded with the hue only, as read back from the hue selector.
      colorPicker = new ColorPicker(hueSelector.getHue());
      colorPatch = new ColorPatch(color);
      favoritePicker = new FavoriteColorPicker(favoriteColors, FAV_COLS_X, FAV_COLS_Y);
      // Place all selectors above the lut view
      
      JPanel northPanel = new JPanel();
      northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
      pointSelector.setBorder(new EmptyBorder(0, 0, 40, 0));
      northPanel.add(pointSelector);
      northPanel.add(brightnessSelector);
      northPanel.add(saturationSelector);
      northPanel.add(hueSelector);
      add(northPanel, BorderLayout.NORTH);
      // Place the color picker components in the center
      JPanel centerPanel = new JPanel();
      centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
      // Add the color picker as first
      centerPanel.add(colorPicker);

      // Create an east layout with color patch/values
      JPanel eastPanel = new JPanel();
      JPanel eastInnerPanel = new JPanel();
      eastInnerPanel.setLayout(new BorderLayout());
      eastPanel.setLayout(new BoxLayout(eastPanel, BoxLayout.Y_AXIS));
      JPanel hsbPanel = new JPanel();
      hsbPanel.setLayout(new FlowLayout());
      hsbPanel.add(new JLabel("HSB:"));
      hsbPanel.add(hueInput);
      hsbPanel.add(saturationInput);
      hsbPanel.add(brightnessInput);
      JPanel rgbPanel = new JPanel();
      rgbPanel.setLayout(new FlowLayout());
      rgbPanel.add(new JLabel("RGB:"));
      rgbPanel.add(redInput);
      rgbPanel.add(greenInput);
      rgbPanel.add(blueInput);
      JPanel patchPanel = new JPanel();
      patchPanel.setLayout(new FlowLayout());
      patchPanel.add(colorPatch);
      eastPanel.add(patchPanel);
      eastPanel.add(hsbPanel);
      eastPanel.add(rgbPanel);
      eastPanel.add(new JLabel(" "));
      
      eastPanel.add(new JLabel(Util.getMessage("FAVORITE_COLORS_LABEL")));
      eastPanel.add(favoritePicker);
      eastInnerPanel.add(eastPanel, BorderLayout.NORTH);
      centerPanel.add(eastInnerPanel);

      centerPanel.setBorder(new EmptyBorder(25, 25, 25, 25));
      add(centerPanel, BorderLayout.CENTER);
      // Add buttons on the bottom
      JPanel bottomPanel = new JPanel();
      bottomPanel.setLayout(new FlowLayout());
      bottomPanel.add(setButton);
      bottomPanel.add(restartButton);
      bottomPanel.add(resetButton);
      bottomPanel.add(addFavoriteButton);
      bottomPanel.add(okButton);
      bottomPanel.add(saveButton);
      bottomPanel.add(cancelButton);
      add(bottomPanel, BorderLayout.SOUTH);
      // Update text fields
      updateTextFields(color);
      // Set border and pack
      ((JPanel) getContentPane()).setBorder(new EmptyBorder(10, 10, 10, 10));
      
      pack();
      // Add listeners to this component
      colorPicker.addChangeListener(this);
      favoritePicker.addChangeListener(this);
      hueSelector.addChangeListener(this);
      saturationSelector.addChangeListener(this);
      brightnessSelector.addChangeListener(this);
      pointSelector.addChangeListener(this);
      pointSelector.addPointOperationListener(this);
      okButton.addActionListener(this);
      cancelButton.addActionListener(this);
      addFavoriteButton.addActionListener(this);
      saveButton.addActionListener(this);
      resetButton.addActionListener(this);
      restartButton.addActionListener(this);
      setButton.addActionListener(this);
      // Pressing Enter in any of the six fields calls actionPerformed, which commits the typed
      // value. Gaining focus selects the field's text.
      for (JTextField tf : new JTextField[]{hueInput, saturationInput, brightnessInput,
                                            redInput, greenInput, blueInput}) {
         tf.addFocusListener(this);
         tf.addActionListener(this);
      }
      
      // Disable add favorite button if full
      if (favoriteColors.size() == NUM_FAV_COLS) {
         addFavoriteButton.setEnabled(false);
      }
      // Keep the main window and center the dialog on it
      this.digitalLith = digitalLith;
      // The dialog is centered over the main window only when one is given.
      if (digitalLith != null) {
         setLocationRelativeTo(digitalLith);
      }
      setResizable(false);
      addKeyBounds();
   }

   public boolean isCancelled()
   {
      return cancelled;
   }

   public boolean isSaveLut()
   {
      return saveLut;
   }

   /**
    * Returns the point selector's coloring, which holds the edits. The coloring field holds only
    * the savepoint.
    */
   public ColoringDefinition getColoringDefinition()
   {
      return pointSelector.getColoring();
   }

   /**
    * Returns the live list, including any favorites added or removed during this session.
    */
   public List<HsbColor> getFavoriteColors() {
      return favoriteColors;
   }
   
   /**
    * Recalculates and updates the image
    */
   private void updateImage()
   {
      // Runs only after a previous run exists. It builds a lookup table from the point selector's
      // coloring, passing 2000 to setupLookupTable, then refreshes the frontend and the histogram.
      if (digitalLith.getLastRun() != null) {
         digitalLith.getLastRun().updateFrontendUI(pointSelector.getColoring().setupLookupTable(2000), true);
         digitalLith.updateHistogram();
      }
   }

   /**
    * Updates the text fields based on a given color
    *
    * @param c last selected color
    */
   private void updateTextFields(Color c)
   {
      redInput.setText(Util.format(c.getRed()));
      greenInput.setText(Util.format(c.getGreen()));
      blueInput.setText(Util.format(c.getBlue()));
      // The HSB components come back as fractions from 0 to 1 and are shown as degrees and
      // percent. For example, pure red (255, 0, 0) shows as 0, 100, 100.
      float[] hsbColors = BaseColorSelector.toHSB(c);
      hueInput.setText(Util.shortFormat(hsbColors[0] * 360));
      saturationInput.setText(Util.shortFormat(hsbColors[1] * 100));
      brightnessInput.setText(Util.shortFormat(hsbColors[2] * 100));
   }

   /**
    * Updates the text fields based on a given color
    *
    * @param hsbColors last selected color
    */
   private void updateTextFields(float[] hsbColors)
   {
      // Derives the RGB row from the HSB values so that both rows of fields show the same color.
      Color c = Color.getHSBColor(hsbColors[0], hsbColors[1], hsbColors[2]);
      redInput.setText(Util.format(c.getRed()));
      greenInput.setText(Util.format(c.getGreen()));
      blueInput.setText(Util.format(c.getBlue()));
      hueInput.setText(Util.shortFormat(hsbColors[0] * 360));
      saturationInput.setText(Util.shortFormat(hsbColors[1] * 100));
      brightnessInput.setText(Util.shortFormat(hsbColors[2] * 100));
   }

   /**
    * Updates all selectors in the color area with a new color
    *
    * @param c color to set
    */
   private void updateAll(Color c, boolean doImageUpdate)
   {
      // Unlike the HSB overload, this one also sets the point selector's selected color. The
      // picker takes the hue read back from the hue selector after setColor.
      updateTextFields(c);
      pointSelector.setSelectedColor(c);
      hueSelector.setColor(c);
      saturationSelector.setColor(c);
      brightnessSelector.setColor(c);
      colorPicker.setHue(hueSelector.getHue());
      colorPatch.setColor(c);
      if (doImageUpdate) {
         updateImage();
      }
   }

   /**
    * Updates text fields, selectors and color picker based on a given color
    *
    * @param hsbColors last selected color
    */
   private void updateAll(float[] hsbColors, boolean doImageUpdate)
   {
      // The HSB path passes hue, saturation and brightness through unchanged, so the values are
      // not rounded through RGB. updateSelectors handles the point selector and the color patch.
      updateTextFields(hsbColors);
      updateSelectors(hsbColors);
      colorPicker.setHue(hsbColors[0]);
      if (doImageUpdate) {
         updateImage();
      }
   }

   /**
    * Updates the selectors and the color patch based on a given color
    *
    * @param hsbColors last selected color
    */
   private void updateSelectors(float[] hsbColors)
   {
      Color c = Color.getHSBColor(hsbColors[0], hsbColors[1], hsbColors[2]);
      pointSelector.setSelectedColor(c);
      hueSelector.setHue(hsbColors[0]);
      saturationSelector.setHSB(hsbColors);
      brightnessSelector.setHSB(hsbColors);
      colorPatch.setColor(c);
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      // A second event arriving while another handler is still updating widgets is dropped.
      if (!inUpdateState) {
         // guard against multiple calls
         inUpdateState = true;
         if (e.getSource() == redInput || e.getSource() == greenInput || e.getSource() == blueInput) {
            // RGB input
            Color selectedColor = getColorFromSelectors();
            int red = Math.max(0, Math.min(255, Util.parseInt(redInput.getText(), selectedColor.getRed())));
            int green = Math.max(0, Math.min(255, Util.parseInt(greenInput.getText(), selectedColor.getGreen())));
            int blue = Math.max(0, Math.min(255, Util.parseInt(blueInput.getText(), selectedColor.getBlue())));
            // The preview is recalculated only when a LUT point is selected. Otherwise only the
            // widgets change.
            updateAll(new Color(red, green, blue), pointSelector.isPointSelected());
         } else if (e.getSource() == hueInput || e.getSource() == saturationInput || e.getSource() == brightnessInput) {
            // HSB input
            float[] hsbValues = getHSBFromSelectors();
            // Converts degrees and percent back to fractions: a hue of 180 becomes 0.5, and a
            // saturation of 50 becomes 0.5. The typed values are not clamped here.
            hsbValues[0] = (float) Util.parseDouble(hueInput.getText(), hsbValues[0] * 360) / 360;
            hsbValues[1] = (float) Util.parseDouble(saturationInput.getText(), hsbValues[1] * 100) / 100;
            hsbValues[2] = (float) Util.parseDouble(brightnessInput.getText(), hsbValues[2] * 100) / 100;
            updateAll(hsbValues, pointSelector.isPointSelected());
         } else if (e.getSource() == okButton) {
            // Accept and close the dialog
            cancelled = false;
            // Hiding the modal dialog returns control to the code that showed it, which then reads
            // cancelled and saveLut.
            setVisible(false);
         } else if (e.getSource() == cancelButton) {
            // Cancel the dialog
            cancelled = true;
            setVisible(false);
         } else if (e.getSource() == addFavoriteButton) {
            // Add current color to favorite options
            favoriteColors.add(getHsbColorFromSelectors());
            if (favoriteColors.size() == NUM_FAV_COLS) {
               addFavoriteButton.setEnabled(false); // Disable button when full
            }
            // Hands the picker the same list instance this dialog edits and returns.
            favoritePicker.setColors(favoriteColors);
         } else if (e.getSource() == saveButton) {
            // Exit and save LUT
            cancelled = false;
            saveLut = true;
            setVisible(false);
         } else if (e.getSource() == setButton) {
            // Set the current state to the reset state
            coloring = pointSelector.getColoring();
         } else if (e.getSource() == resetButton) {
            // Reset currently entered LUT definition
            ColoringDefinition defaultColoring = this.coloring.copy();
            defaultColoring.setLookupDefinition(new LutDefinition());
            pointSelector.setColoring(defaultColoring);
            updateImage();
         } else if (e.getSource() == restartButton) {
            // Restart to last set savepoint
            pointSelector.setColoring(coloring);
            updateImage();
         }
         inUpdateState = false;
      }
   }
      /**
    * Returns the current color HSB values from the selectors
    *
    * @return HSB color values
    */
   private float[] getHSBFromSelectors()
   {
      // Each value is a fraction from 0 to 1, as returned by the selectors.
      float[] hsbValues = new float[3];
      hsbValues[0] = hueSelector.getHue();
      hsbValues[1] = saturationSelector.getSaturation();
      hsbValues[2] = brightnessSelector.getBrightness();
      return hsbValues;
   }

   /**
    * Returns the current color from the selectors
    *
    * @return RGB color comprised of all selectors
    */
   private Color getColorFromSelectors()
   {
      return Color.getHSBColor(hueSelector.getHue(), saturationSelector.getSaturation(), brightnessSelector.getBrightness());
   }
   
         /**
    * Returns the current color from the selectors
    *
    * @return HSB color comprised of all selectors
    */
   private HsbColor getHsbColorFromSelectors()
   {
      return new HsbColor(hueSelector.getHue(), saturationSelector.getSaturation(), brightnessSelector.getBrightness());
   }
   
   @Override
   public void stateChanged(ChangeEvent e)
   {
      if (!inUpdateState) {
         inUpdateState = true;
         if (e.getSource() == hueSelector) {
            // Hue was changed, update the other selectors
            float currentHue = hueSelector.getHue();
            // The hue change is pushed to the picker first. updateAll then redraws everything from
            // the three slider values.
            colorPicker.setHue(currentHue);
            updateAll(getHSBFromSelectors(), pointSelector.isPointSelected());
         } else if (e.getSource() == saturationSelector) {
            // Saturation was changed, update selector area
            updateAll(getHSBFromSelectors(), pointSelector.isPointSelected());
         } else if (e.getSource() == brightnessSelector) {
            // Brightness selector was changed, update selector area
            updateAll(getHSBFromSelectors(), pointSelector.isPointSelected());
         } else if (e.getSource() == colorPicker) {
            // Selector on far left clicked, update everything
            if (colorPicker.getSelectedIndex() >= 0) {
               updateAll(colorPicker.getSelectedColor().hsb(), true);
            }
         } else if (e.getSource() == favoritePicker) {
            int selectedIndex = favoritePicker.getSelectedIndex();
            // A Ctrl-click on a swatch removes it. The list then holds fewer than 24 entries, so
            // adding is enabled again.
            if (selectedIndex >= 0 && favoritePicker.isCtrlClick()) {
               // Control clicked on a favorite, remove and update the picker
               favoriteColors.remove(selectedIndex);
               favoritePicker.setColors(favoriteColors);
               addFavoriteButton.setEnabled(true); // Allow adding
            } else if (selectedIndex >= 0) {
               // Favorite was clicked, update everything
               updateAll(favoriteColors.get(selectedIndex).hsb(), true);
            }
         } else if (e.getSource() == pointSelector) {
            // Sapmlepoint on slider was dragged, update image
            updateImage();
         }
         inUpdateState = false;
      }
   }

   @Override
   public void executePointOperation(PointEvent e)
   {
      if (!inUpdateState) {
         inUpdateState = true;
         if (e.getSource() == pointSelector) {
            // A new point was selected on the color LUT, update all selectors
            updateAll(e.getSelectedColor(), true);
         }
         inUpdateState = false;
      }
   }

   /**
    * Reports the sliders' current color. This dialog is passed to the PointSelector constructor as
    * the color source.
    */
   @Override
   public Color getCurrentPointColor()
   {
      return getColorFromSelectors();
   }

   @Override
   public HsbColor getCurrentPointHsbColor()
   {
      return getHsbColorFromSelectors();
   }

   @Override
   public void focusGained(FocusEvent e)
   {
      // Selecting all of the text lets a typed value replace the old one.
      if (e.getSource() instanceof JTextField) {
         ((JTextField)e.getSource()).selectAll();
      }
   }

   /**
    * Does nothing, so a value is committed only on Enter, not when focus leaves a field.
    */
   @Override
   public void focusLost(FocusEvent e)
   {
   }
      /**
       * Binds command+Z to backInHistory and command+Shift+Z to forwardInHistory at window level,
       * so they work whichever component has focus. Adding SHIFT_DOWN_MASK to commandMask combines
       * two distinct bits, which gives the same result as OR.
       */
      private void addKeyBounds()
   {
      InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
      ActionMap actionMap = getRootPane().getActionMap();

      inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, commandMask), "backHistoryAction");
      actionMap.put("backHistoryAction", backHistoryAction());
      inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, commandMask + InputEvent.SHIFT_DOWN_MASK), "forwardHistoryAction");
      actionMap.put("forwardHistoryAction", forwardHistoryAction());
   }
   
   /**
    * Each call creates a new action that steps the point selector's history back one entry.
    */
   public Action backHistoryAction()
   {
      return new AbstractAction() {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            pointSelector.backInHistory();
         }
      };
   }
  
   /**
    * Each call creates a new action that steps the point selector's history forward one entry.
    */
   public Action forwardHistoryAction()
   {
      return new AbstractAction() {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            pointSelector.forwardInHistory();
         }
      };
   }
}
