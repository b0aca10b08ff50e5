/*
 * Builds and manages the Swing controls for image border, scaling, blur and transparency settings,
 * and keeps an ImageAdjustments snapshot in step with them. The constructor fills the widgets from
 * a given ImageAdjustments and then reads them back through getSettings, so the stored snapshot
 * matches what the widgets show. Border and scale actions, and every loss of focus on a text
 * field, rebuild the snapshot and hand changes to DigitalLith. Blur actions ask DigitalLith to
 * update the blur, and the action handler also switches dependent controls on or off. layout adds
 * the controls to a panel only while this section is expanded, and cleanup detaches the action and
 * focus listeners the constructor registered.
 */
package de.pelmelia.digitalLith;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class ImageAdjustmentsHelper extends PanelHelperBase implements ActionListener, FocusListener, PanelHelperReset {
   /**
    * Key under which DigitalLith records whether this section is expanded; layout reads it and a
    * header click toggles it.
    */
   private static final String PANEL_NAME = "imageAdjustments";

   private final DigitalLith digitalLith;

   /**
    * reInitialize is called on this panel after the expansion state toggles and after a reset.
    */
   private final ParameterSetPanel parent;

   private final JCheckBox useImageBorderCheckBox = new JCheckBox(Util.getMessage("USE_IMAGE_BORDER_LABEL"));
   /**
    * getSettings parses the border size as a double with 0.0 as fallback, while the scale and blur
    * fields are parsed as ints with 0 as fallback.
    */
   private final JTextField imageBorderSizeInput = makeAutoSelect(new DLTextField(10));

   private final JCheckBox useImageScaleCheckBox = new JCheckBox(Util.getMessage("SCALE_IMAGE_LABEL"));
   private final JTextField imageScaleInput = makeAutoSelect(new DLTextField(10));

   private final JCheckBox exposeBorderCheckBox = new JCheckBox(Util.getMessage("EXPOSE_BORDER_LABEL"));
   private final JCheckBox identifyBorderCheckBox = new JCheckBox(Util.getMessage("IDENTIFY_BORDER_LABEL"));
   private final JCheckBox borderInPercentageCheckBox = new JCheckBox(Util.getMessage("BORDER_IN_PERCENTAGE_LABEL"));
   private final JCheckBox borderOnLongSideCheckBox = new JCheckBox(Util.getMessage("BORDER_ON_LONG_EDGE_LABEL"));

   private final JCheckBox applyImageBlurCheckBox = new JCheckBox(Util.getMessage("IMAGE_BLUR"));
   private final JCheckBox showImageBlurCheckBox = new JCheckBox(Util.getMessage("SHOW_IMAGE_BLUR"));
   private final JCheckBox showImageBlurWhileDevRunningCheckBox = new JCheckBox(Util.getMessage("SHOW_IMAGE_BLUR_WHILE_DEV_RUNNING"));
   private final JTextField imageBlurInput = makeAutoSelect(new DLTextField(10));

   /**
    * Last snapshot built by getSettings. focusLost compares against it to decide what changed, so
    * it must be set before the first focus event, which the constructor ensures.
    */
   private ImageAdjustments imageAdjustments;
   /**
    * Stays null until layout runs; the click listener compares the event source with it.
    */
   private JLabel headerLabel = null;

   /**
    * The three transparency buttons share a ButtonGroup, so at most one is selected; they map to
    * modes 0, 1 and 2 in getSettings and populateSettings.
    */
   private final JRadioButton ignoreTransparencyButton = new JRadioButton(Util.getMessage("HANDLE_TRANSPARENCY_LABEL"));
   private final JRadioButton preserveTransparencyButton = new JRadioButton(Util.getMessage("PRESERVE_TRANSPARENCY_LABEL"));
   private final JRadioButton developTransparencyButton = new JRadioButton(Util.getMessage("DEVELOP_TRANSPARENCY_LABEL"));
   /**
    * No listener is attached to this box, so its state reaches the settings only when getSettings
    * next runs.
    */
   private final JCheckBox exposeTransparencyCheckBox = new JCheckBox(Util.getMessage("EXPOSE_TRANSPARENCY_LABEL"));

   public ImageAdjustmentsHelper(DigitalLith digitalLith, ParameterSetPanel parent, ImageAdjustments imageAdjustments) {
      this.digitalLith = digitalLith;
      this.parent = parent;

      ButtonGroup transparencyGroup = new ButtonGroup();
      transparencyGroup.add(ignoreTransparencyButton);
      transparencyGroup.add(preserveTransparencyButton);
      transparencyGroup.add(developTransparencyButton);

      // Each text field gets an action listener for Enter and a focus listener for leaving the
      // field, so an edit is picked up either way.
      useImageBorderCheckBox.addActionListener(this);
      identifyBorderCheckBox.addActionListener(this);
      borderOnLongSideCheckBox.addActionListener(this);
      imageBorderSizeInput.addActionListener(this);
      imageBorderSizeInput.addFocusListener(this);

      useImageScaleCheckBox.addActionListener(this);
      imageScaleInput.addActionListener(this);
      imageScaleInput.addFocusListener(this);

      borderInPercentageCheckBox.addActionListener(this);

      applyImageBlurCheckBox.addActionListener(this);
      imageBlurInput.addActionListener(this);
      imageBlurInput.addFocusListener(this);

      showImageBlurCheckBox.addActionListener(this);
      showImageBlurWhileDevRunningCheckBox.addActionListener(this);

      developTransparencyButton.addActionListener(this);
      preserveTransparencyButton.addActionListener(this);
      ignoreTransparencyButton.addActionListener(this);

      populateSettings(imageAdjustments);

      // Reading the widgets back, rather than keeping the passed object, makes the snapshot hold
      // the values as formatted by Util.format and parsed again.
      this.imageAdjustments = getSettings();
   }

   /**
    * Enabled states are derived from the given adjustments rather than from widget state.
    * setSelected on a Swing button fires no ActionEvent, so filling the widgets does not trigger
    * actionPerformed.
    */
   private void populateSettings(ImageAdjustments adjustments) {
      useImageBorderCheckBox.setSelected(adjustments.useImageBorder());
      borderOnLongSideCheckBox.setSelected(adjustments.computeBorderOnLongSide());
      borderInPercentageCheckBox.setSelected(adjustments.isBorderInPercentage());
      imageBorderSizeInput.setText(Util.format(adjustments.getImageBorder()));

      useImageScaleCheckBox.setSelected(adjustments.scaleImage());
      exposeBorderCheckBox.setSelected(adjustments.exposeBorder());
      imageScaleInput.setText(Util.format(adjustments.getScaleLongSide()));
      // The scale input is editable only while scaling is on; the blur input and the show-blur box
      // below follow the same rule for applying blur.
      imageScaleInput.setEnabled(adjustments.scaleImage());

      exposeBorderCheckBox.setEnabled(adjustments.useImageBorder() || adjustments.identifyBorder());

      identifyBorderCheckBox.setEnabled(true);
      identifyBorderCheckBox.setSelected(adjustments.identifyBorder());

      applyImageBlurCheckBox.setSelected(adjustments.getApplyImageBlur());
      imageBlurInput.setText(Util.format(adjustments.getImageBlur()));
      imageBlurInput.setEnabled(adjustments.getApplyImageBlur());
      showImageBlurCheckBox.setSelected(adjustments.showImageBlurInUI());
      showImageBlurCheckBox.setEnabled(adjustments.getApplyImageBlur());
      showImageBlurWhileDevRunningCheckBox.setSelected(adjustments.showImageBlurWhileDevRunning());
      // Needs both blur applied and blur shown; for example, blur applied but not shown leaves
      // this box disabled.
      showImageBlurWhileDevRunningCheckBox.setEnabled(adjustments.showImageBlurInUI() && adjustments.getApplyImageBlur());

      exposeBorderCheckBox.setEnabled(adjustments.useImageBorder() || adjustments.identifyBorder());
      // The long-side option is enabled only for a percentage border, and the percentage option
      // only while a border is used.
      borderOnLongSideCheckBox.setEnabled(adjustments.useImageBorder() && adjustments.isBorderInPercentage());
      borderInPercentageCheckBox.setEnabled(adjustments.useImageBorder());

      // transparency modes: 0 = ignore, 1 = preserve, 2 = develop
      developTransparencyButton.setEnabled(digitalLith.supportsTransparency());
      // Develop mode needs DigitalLith to support transparency, and exposing transparency
      // additionally needs mode 2 to be selected.
      exposeTransparencyCheckBox.setEnabled(digitalLith.supportsTransparency() && adjustments.getTransparencyMode() == 2);
      developTransparencyButton.setSelected(adjustments.getTransparencyMode() == 2);
      ignoreTransparencyButton.setSelected(adjustments.getTransparencyMode() == 0);
      preserveTransparencyButton.setSelected(adjustments.getTransparencyMode() == 1);
      exposeTransparencyCheckBox.setSelected(adjustments.exposeTransparency());
   }

   /**
    * Every call adds a separator and a clickable header; the control rows follow only when the
    * section is expanded. The header is given the negated expansion flag.
    */
   public void layout(JPanel parentPanel) {
      addSeparator(parentPanel);
      headerLabel = addHeader(parentPanel, "BORDER_LABEL", !digitalLith.isExpanded(PANEL_NAME), this);
      MouseAdapter headerClickListener = new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent e) {
            if (e.getSource() == headerLabel) {
               // Flips the stored expansion state and then has the parent panel reinitialized.
               digitalLith.togglePanelExpansion(PANEL_NAME);
               parent.reInitialize();
            }
         }
      };
      this.headerLabel.addMouseListener(headerClickListener);

      if (digitalLith.isExpanded(PANEL_NAME)) {
         addRow(parentPanel, useImageScaleCheckBox, imageScaleInput);
         addRow(parentPanel, identifyBorderCheckBox, exposeBorderCheckBox);
         addRow(parentPanel, useImageBorderCheckBox, imageBorderSizeInput);
         addRow(parentPanel, borderInPercentageCheckBox, borderOnLongSideCheckBox);
         addRow(parentPanel, new JSeparator());
         addRow(parentPanel, applyImageBlurCheckBox, imageBlurInput);
         addRow(parentPanel, showImageBlurCheckBox, showImageBlurWhileDevRunningCheckBox);
         addRow(parentPanel, new JSeparator());
         addRow(parentPanel, ignoreTransparencyButton);
         addRow(parentPanel, preserveTransparencyButton);
         addRow(parentPanel, developTransparencyButton);
         // The blank label indents the expose option beneath the develop button.
         addRow(parentPanel, twoInOne(new JLabel("  "), exposeTransparencyCheckBox, false));
      }
   }

   @Override
   public void setupToolTips() {
      super.setupToolTips();
      // The preference is read on every call; when tooltips are off, null is set so earlier texts
      // are removed. The text fields get no tooltip here.
      if (Preferences.getPreferences().showToolTips()) {
         useImageBorderCheckBox.setToolTipText(Util.getMessage("IMAGE_BORDER_TIP"));
         useImageScaleCheckBox.setToolTipText(Util.getMessage("SCALE_IMAGE_TIP"));
         borderOnLongSideCheckBox.setToolTipText(Util.getMessage("BORDER_ON_LONG_EDGE_TIP"));
         borderInPercentageCheckBox.setToolTipText(Util.getMessage("IMAGE_BORDER_PERCENTAGE_TIP"));
         exposeBorderCheckBox.setToolTipText(Util.getMessage("EXPOSE_BORDER_TIP"));
         applyImageBlurCheckBox.setToolTipText(Util.getMessage("IMAGE_BLUR_TIP"));
         showImageBlurWhileDevRunningCheckBox.setToolTipText(Util.getMessage("SHOW_IMAGE_BLUR_WHILE_DEV_RUNNING_TIP"));
         showImageBlurCheckBox.setToolTipText(Util.getMessage("SHOW_IMAGE_BLUR_TIP"));
         exposeTransparencyCheckBox.setToolTipText(Util.getMessage("EXPOSE_TRANSPARENCY_TIP"));
         ignoreTransparencyButton.setToolTipText(Util.getMessage("IGNORE_TRANSPARENCY_TIP"));
         preserveTransparencyButton.setToolTipText(Util.getMessage("PRESERVE_TRANSPARENCY_TIP"));
         developTransparencyButton.setToolTipText(Util.getMessage("DEVELOP_TRANSPARENCY_TIP"));
         identifyBorderCheckBox.setToolTipText(Util.getMessage("IDENTIFY_BORDER_TIP"));
      } else {
         useImageBorderCheckBox.setToolTipText(null);
         useImageScaleCheckBox.setToolTipText(null);
         borderOnLongSideCheckBox.setToolTipText(null);
         borderInPercentageCheckBox.setToolTipText(null);
         exposeBorderCheckBox.setToolTipText(null);
         applyImageBlurCheckBox.setToolTipText(null);
         showImageBlurCheckBox.setToolTipText(null);
         showImageBlurWhileDevRunningCheckBox.setToolTipText(null);
         exposeTransparencyCheckBox.setToolTipText(null);
         ignoreTransparencyButton.setToolTipText(null);
         preserveTransparencyButton.setToolTipText(null);
         developTransparencyButton.setToolTipText(null);
         identifyBorderCheckBox.setToolTipText(null);
      }
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      // The border, identify and scale checkboxes always trigger this branch. The size input,
      // long-side and percentage controls trigger it only while a border is used, and the scale
      // input only while scaling is on. Example: identify on and border off enables expose border
      // but disables the long-side and percentage boxes.
      if (e.getSource() == useImageBorderCheckBox || e.getSource() == identifyBorderCheckBox || e.getSource() == useImageScaleCheckBox
            || (useImageBorderCheckBox.isSelected() && (e.getSource() == imageBorderSizeInput || e.getSource() == borderOnLongSideCheckBox || e.getSource() == borderInPercentageCheckBox))
            || (useImageScaleCheckBox.isSelected() && e.getSource() == imageScaleInput)) {
         exposeBorderCheckBox.setEnabled(useImageBorderCheckBox.isSelected() || identifyBorderCheckBox.isSelected());
         borderOnLongSideCheckBox.setEnabled(useImageBorderCheckBox.isSelected() && borderInPercentageCheckBox.isSelected());
         imageScaleInput.setEnabled(useImageScaleCheckBox.isSelected());
         borderInPercentageCheckBox.setEnabled(useImageBorderCheckBox.isSelected());
         // reloading the values here to get the changes.
         getSettings();
         digitalLith.handleChangeBorderOrScale(imageAdjustments);
      } else if (e.getSource() == showImageBlurCheckBox || e.getSource() == imageBlurInput || e.getSource() == applyImageBlurCheckBox
            || e.getSource() == showImageBlurWhileDevRunningCheckBox) {
         // The blur update is requested before enabled states change, and this branch does not
         // rebuild the snapshot.
         digitalLith.updateImageBlur();
         if (e.getSource() == showImageBlurCheckBox)
            showImageBlurWhileDevRunningCheckBox.setEnabled(showImageBlurCheckBox.isSelected());
         if (e.getSource() == applyImageBlurCheckBox) {
            boolean enabled = applyImageBlurCheckBox.isSelected();
            showImageBlurCheckBox.setEnabled(enabled);
            imageBlurInput.setEnabled(enabled);
            // Turning blur off disables the input, the show box and the show-while-developing box.
            // Turning it back on re-enables the last only if the show box is still ticked.
            showImageBlurWhileDevRunningCheckBox.setEnabled(enabled && showImageBlurCheckBox.isSelected());
         }
      } else if (e.getSource() == ignoreTransparencyButton) {
         exposeTransparencyCheckBox.setEnabled(false);
      } else if (e.getSource() == preserveTransparencyButton) {
         exposeTransparencyCheckBox.setEnabled(false);
      } else if (e.getSource() == developTransparencyButton) {
         exposeTransparencyCheckBox.setEnabled(true);
      }
   }

   @Override
   public void handleReset() {
      populateSettings(new ImageAdjustments());
      imageAdjustments = getSettings();
      digitalLith.handleChangeBorderOrScale(imageAdjustments);
      parent.reInitialize();
   }

   /**
    * Removes each action and focus listener added in the constructor; the mouse listener added to
    * the header in layout is not removed here.
    */
   public void cleanup() {
      useImageBorderCheckBox.removeActionListener(this);
      imageBorderSizeInput.removeActionListener(this);
      useImageScaleCheckBox.removeActionListener(this);
      imageScaleInput.removeActionListener(this);

      imageBorderSizeInput.removeFocusListener(this);
      imageScaleInput.removeFocusListener(this);

      borderOnLongSideCheckBox.removeActionListener(this);
      borderInPercentageCheckBox.removeActionListener(this);

      imageBlurInput.removeActionListener(this);
      imageBlurInput.removeFocusListener(this);

      ignoreTransparencyButton.removeActionListener(this);
      preserveTransparencyButton.removeActionListener(this);
      developTransparencyButton.removeActionListener(this);

      showImageBlurWhileDevRunningCheckBox.removeActionListener(this);
      showImageBlurCheckBox.removeActionListener(this);
      applyImageBlurCheckBox.removeActionListener(this);

      identifyBorderCheckBox.removeActionListener(this);
   }

   /**
    * Builds a new ImageAdjustments from the current widget state and also stores it in the field,
    * so each call replaces the snapshot that focusLost compares against.
    */
   public ImageAdjustments getSettings() {
      // Mode stays 0 when no button is selected. Develop is tested last, so it would win over
      // preserve.
      int transparencyMode = 0;
      if (preserveTransparencyButton.isSelected())
         transparencyMode = 1;
      if (developTransparencyButton.isSelected())
         transparencyMode = 2;
      imageAdjustments = new ImageAdjustments(useImageBorderCheckBox.isSelected(), borderOnLongSideCheckBox.isSelected(),
            borderInPercentageCheckBox.isSelected(), identifyBorderCheckBox.isSelected(), Util.parseDouble(imageBorderSizeInput.getText(), 0.0),
            useImageScaleCheckBox.isSelected(), Util.parseInt(imageScaleInput.getText(), 0), exposeBorderCheckBox.isSelected(),
            applyImageBlurCheckBox.isSelected(), Util.parseInt(imageBlurInput.getText(), 0), showImageBlurCheckBox.isSelected(),
            showImageBlurWhileDevRunningCheckBox.isSelected(), transparencyMode, exposeTransparencyCheckBox.isSelected());

      return imageAdjustments;
   }

   @Override
   public void focusGained(FocusEvent e) {
      // no op
   }

   @Override
   public void focusLost(FocusEvent e) {
      // Keeps the previous snapshot, rebuilds it, and compares the two. A difference reported by
      // equalsSizeOnly goes to handleChangeBorderOrScale; any other difference only triggers a
      // blur update; an unchanged field leads to no call.
      ImageAdjustments oldImageAdjustments = this.imageAdjustments;
      getSettings();
      if (!oldImageAdjustments.equalsSizeOnly(this.imageAdjustments)) {
         digitalLith.handleChangeBorderOrScale(this.imageAdjustments);
      } else if (!oldImageAdjustments.equals(this.imageAdjustments)) {
         digitalLith.updateImageBlur();
      }
   }
}
