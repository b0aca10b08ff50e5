/*
 * Builds and runs a Swing settings section for image scaling, border, blur and transparency,
 * keeping the widgets and an ImageAdjustments snapshot in step. The constructor registers this
 * object as action and focus listener on the widgets, fills them from a given ImageAdjustments
 * through populateSettings, then stores a first snapshot through getSettings. User edits arrive
 * through actionPerformed or focusLost, which update which dependent widgets are enabled and
 * notify digitalLith, either with handleChangeBorderOrScale and a fresh snapshot or with
 * updateImageBlur. layout adds the widgets to a panel only while the section is expanded, and
 * cleanup removes the action and focus listeners the constructor added.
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

public class ImageAdjustmentsHelper extends PanelHelperBase
        implements ActionListener, FocusListener, PanelHelperReset {
    /**
     * Key handed to digitalLith.isExpanded and togglePanelExpansion, so the expanded or collapsed
     * state of this section is looked up and stored under one fixed name.
     */
    private static final String PANEL_NAME = "imageAdjustments";
    private final DigitalLith digitalLith;
    private final ParameterSetPanel parent;
    private final JCheckBox useImageBorderCheckBox = new JCheckBox(
            Util.getMessage("USE_IMAGE_BORDER_LABEL"));
    private final JTextField imageBorderSizeInput = makeAutoSelect(new DLTextField(10));
    private final JCheckBox useImageScaleCheckBox = new JCheckBox(
            Util.getMessage("SCALE_IMAGE_LABEL"));
    private final JTextField imageScaleInput = makeAutoSelect(new DLTextField(10));
    private final JTextField imageBorderToneInput = makeAutoSelect(new DLTextField(10));
    private final JLabel imageBorderToneLabel = new JLabel(Util.getMessage("IMAGE_BORDER_TONE"));
    private final JCheckBox exposeBorderCheckBox = new JCheckBox(
            Util.getMessage("EXPOSE_BORDER_LABEL"));
    private final JCheckBox borderInPercentageCheckBox = new JCheckBox(
            Util.getMessage("BORDER_IN_PERCENTAGE_LABEL"));
    private final JCheckBox borderOnLongSideCheckBox = new JCheckBox(
            Util.getMessage("BORDER_ON_LONG_EDGE_LABEL"));
    private final JCheckBox applyImageBlurCheckBox = new JCheckBox(Util.getMessage("IMAGE_BLUR"));
    private final JCheckBox showImageBlurCheckBox = new JCheckBox(
            Util.getMessage("SHOW_IMAGE_BLUR"));
    private final JCheckBox showImageBlurWhileDevRunningCheckBox = new JCheckBox(
            Util.getMessage("SHOW_IMAGE_BLUR_WHILE_DEV_RUNNING"));
    private final JTextField imageBlurInput = makeAutoSelect(new DLTextField(10));
    /**
     * Last snapshot built from the widgets; focusLost compares a new snapshot against it to decide
     * what to notify, so it must be set before any focus event arrives.
     */
    private ImageAdjustments imageAdjustments;
    /**
     * Stays null until layout runs; the header mouse listener compares the event source against
     * whatever label this holds at click time.
     */
    private JLabel headerLabel = null;
    /**
     * The three transparency radio buttons are joined in one ButtonGroup in the constructor, so at
     * most one of them is selected; getSettings turns that selection into a mode value.
     */
    private final JRadioButton ignoreTransparencyButton = new JRadioButton(Util.getMessage("HANDLE_TRANSPARENCY_LABEL"));
    private final JRadioButton preserveTransparencyButton = new JRadioButton(Util.getMessage("PRESERVE_TRANSPARENCY_LABEL"));
    private final JRadioButton developTransparencyButton = new JRadioButton(Util.getMessage("DEVELOP_TRANSPARENCY_LABEL"));
    private final JCheckBox exposeTransparencyCheckBox = new JCheckBox(
            Util.getMessage("EXPOSE_TRANSPARENCY_LABEL"));

    /**
     * Listeners are attached before populateSettings, but setSelected and setText calls made from
     * code do not fire ActionEvents, so filling the widgets does not trigger actionPerformed or
     * any notification to digitalLith.
     */
    public ImageAdjustmentsHelper(final DigitalLith p_digitalLith, final ParameterSetPanel p_parent,
                                  final ImageAdjustments p_adjustments) {
        digitalLith = p_digitalLith;
        parent = p_parent;

        final ButtonGroup transparencyButtonGroup = new ButtonGroup();
        transparencyButtonGroup.add(ignoreTransparencyButton);
        transparencyButtonGroup.add(preserveTransparencyButton);
        transparencyButtonGroup.add(developTransparencyButton);

        useImageBorderCheckBox.addActionListener(this);
        borderOnLongSideCheckBox.addActionListener(this);
        imageBorderSizeInput.addActionListener(this);
        imageBorderSizeInput.addFocusListener(this);

        useImageScaleCheckBox.addActionListener(this);
        imageBorderToneInput.addActionListener(this);
        imageBorderToneInput.addFocusListener(this);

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

        // The snapshot must be taken after the widgets are filled, because getSettings reads the
        // widgets and focusLost dereferences this field without a null check.
        populateSettings(p_adjustments);
        imageAdjustments = getSettings();
    }


    /**
     * Copies each value into its widget, then sets enabled states from the same values: scale
     * input follows the scale flag, border tone follows the border flag, blur controls follow the
     * blur flag, and border options also need digitalLith.supportsBorder.
     */
    private void populateSettings(ImageAdjustments p_adjustments) {
        useImageBorderCheckBox.setSelected(p_adjustments.useImageBorder());
        borderOnLongSideCheckBox.setSelected(p_adjustments.computeBorderOnLongSide());
        borderInPercentageCheckBox.setSelected(p_adjustments.isBorderInPercentage());
        imageBorderSizeInput.setText(Util.format(p_adjustments.getImageBorder()));
        useImageScaleCheckBox.setSelected(p_adjustments.scaleImage());
        exposeBorderCheckBox.setSelected(p_adjustments.exposeBorder());
        imageScaleInput.setText(Util.format(p_adjustments.getScaleLongSide()));
        imageScaleInput.setEnabled(p_adjustments.scaleImage());
        imageBorderToneInput.setText(Util.format(p_adjustments.getImageBorderTone()));
        imageBorderToneInput.setEnabled(p_adjustments.useImageBorder());
        // This enabled state is overwritten a few lines below with a check that also requires
        // supportsBorder, so the later line decides.
        exposeBorderCheckBox.setEnabled(p_adjustments.useImageBorder());
        applyImageBlurCheckBox.setSelected(p_adjustments.getApplyImageBlur());
        imageBlurInput.setText(Util.format(p_adjustments.getImageBlur()));
        imageBlurInput.setEnabled(p_adjustments.getApplyImageBlur());
        showImageBlurCheckBox.setSelected(p_adjustments.showImageBlurInUI());
        showImageBlurCheckBox.setEnabled(p_adjustments.getApplyImageBlur());
        showImageBlurWhileDevRunningCheckBox.setSelected(p_adjustments.showImageBlurWhileDevRunning());
        showImageBlurWhileDevRunningCheckBox.setEnabled(p_adjustments.showImageBlurInUI() && p_adjustments.getApplyImageBlur());
        exposeBorderCheckBox
                .setEnabled(digitalLith.supportsBorder() && p_adjustments.useImageBorder());
        // Long-side choice is only meaningful for a percentage border, so it is enabled only when
        // border support, the border flag and the percentage flag are all true.
        borderOnLongSideCheckBox.setEnabled(digitalLith.supportsBorder()
                && p_adjustments.useImageBorder() && p_adjustments.isBorderInPercentage());
        borderInPercentageCheckBox
                .setEnabled(digitalLith.supportsBorder() && p_adjustments.useImageBorder());
        // When transparency is not supported the develop button is disabled, yet it is still
        // selected further down if the stored mode is develop.
        developTransparencyButton.setEnabled(digitalLith.supportsTransparency());
        // transparency modes: 0 = ignore, 1 = preserve, 2 = develop
        exposeTransparencyCheckBox.setEnabled(digitalLith.supportsTransparency() && p_adjustments.getTransparencyMode()==ImageAdjustments.DEVELOP_TRANSPARENCY);

        // Selection follows the stored mode; because the buttons share a ButtonGroup, selecting
        // one clears the others.
        developTransparencyButton.setSelected(p_adjustments.getTransparencyMode()==ImageAdjustments.DEVELOP_TRANSPARENCY);
        ignoreTransparencyButton.setSelected(p_adjustments.getTransparencyMode()==ImageAdjustments.IGNORE_TRANSPARENCY);
        preserveTransparencyButton.setSelected(p_adjustments.getTransparencyMode()==ImageAdjustments.PRESERVE_TRANSPARENCY);
        exposeTransparencyCheckBox.setSelected(p_adjustments.exposeTransparency());
    }

    /**
     * Rows are added only while the section is expanded; a collapsed section shows just the
     * separator and header.
     */
    public void layout(final JPanel panel) {
        addSeparator(panel);
        headerLabel = addHeader(panel, "BORDER_LABEL",
                !digitalLith.isExpanded(PANEL_NAME), this);
        final MouseAdapter headerClickListener = new MouseAdapter() {
            // Toggling the expansion flag alone does not change the panel; parent.reInitialize is
            // what rebuilds it, so layout runs again with the new state.
            public void mouseClicked(final MouseEvent e) {
                if (e.getSource() == headerLabel) {
                    digitalLith.togglePanelExpansion(PANEL_NAME);
                    parent.reInitialize();
                }
            }
        };
        headerLabel.addMouseListener(headerClickListener);
        if (digitalLith.isExpanded(PANEL_NAME)) {
            addRow(panel, useImageScaleCheckBox, imageScaleInput);
            addRow(panel, useImageBorderCheckBox, imageBorderSizeInput);
            addRow(panel, new JLabel(" "), borderInPercentageCheckBox);
            addRow(panel, twoInOne(new JLabel("  "), exposeBorderCheckBox, false),
                    borderOnLongSideCheckBox);
            addRow(panel, twoInOne(new JLabel("  "), imageBorderToneLabel, false),imageBorderToneInput);
            addRow(panel, new JSeparator());
            addRow(panel, applyImageBlurCheckBox, imageBlurInput);
            addRow(panel, showImageBlurCheckBox, showImageBlurWhileDevRunningCheckBox);
            addRow(panel, new JSeparator());
            addRow(panel, ignoreTransparencyButton);
            addRow(panel, preserveTransparencyButton);
            addRow(panel, developTransparencyButton);
            addRow(panel, twoInOne(new JLabel("  "),exposeTransparencyCheckBox,false));
        }
    }


    /**
     * Both branches touch the same thirteen components, so switching the preference off clears
     * every tip set when it is on; the border tone tip sits on its label, not on the input.
     */
    public void setupToolTips() {
        super.setupToolTips();
        if (Preferences.getPreferences().showToolTips()) {
            useImageBorderCheckBox.setToolTipText(Util.getMessage("IMAGE_BORDER_TIP"));
            useImageScaleCheckBox.setToolTipText(Util.getMessage("SCALE_IMAGE_TIP"));
            borderOnLongSideCheckBox.setToolTipText(Util.getMessage("BORDER_ON_LONG_EDGE_TIP"));
            borderInPercentageCheckBox.setToolTipText(Util.getMessage("IMAGE_BORDER_PERCENTAGE_TIP"));
            exposeBorderCheckBox.setToolTipText(Util.getMessage("EXPOSE_BORDER_TIP"));
            imageBorderToneLabel.setToolTipText(Util.getMessage("IMAGE_BORDER_TONE_TIP"));
            applyImageBlurCheckBox.setToolTipText(Util.getMessage("IMAGE_BLUR_TIP"));
            showImageBlurWhileDevRunningCheckBox.setToolTipText(Util.getMessage("SHOW_IMAGE_BLUR_WHILE_DEV_RUNNING_TIP"));
            showImageBlurCheckBox.setToolTipText(Util.getMessage("SHOW_IMAGE_BLUR_TIP"));
            exposeTransparencyCheckBox.setToolTipText(Util.getMessage("EXPOSE_TRANSPARENCY_TIP"));
            ignoreTransparencyButton.setToolTipText(Util.getMessage("IGNORE_TRANSPARENCY_TIP"));
            preserveTransparencyButton.setToolTipText(Util.getMessage("PRESERVE_TRANSPARENCY_TIP"));
            developTransparencyButton.setToolTipText(Util.getMessage("DEVELOP_TRANSPARENCY_TIP"));
        } else {
            useImageBorderCheckBox.setToolTipText(null);
            useImageScaleCheckBox.setToolTipText(null);
            borderOnLongSideCheckBox.setToolTipText(null);
            borderInPercentageCheckBox.setToolTipText(null);
            imageBorderToneLabel.setToolTipText(null);
            exposeBorderCheckBox.setToolTipText(null);
            applyImageBlurCheckBox.setToolTipText(null);
            showImageBlurCheckBox.setToolTipText(null);
            showImageBlurWhileDevRunningCheckBox.setToolTipText(null);
            exposeTransparencyCheckBox.setToolTipText(null);
            ignoreTransparencyButton.setToolTipText(null);
            preserveTransparencyButton.setToolTipText(null);
            developTransparencyButton.setToolTipText(null);
        }
    }

    /**
     * Handles three groups of sources in order: scale and border, then blur, then transparency.
     * The exposeBorder and exposeTransparency checkboxes have no listener, so their state is only
     * read later by getSettings.
     */
    public void actionPerformed(ActionEvent p_event) {
        // The two master checkboxes always match, but border inputs only count while the border
        // box is checked and the scale input only while the scale box is checked. Example:
        // pressing Enter in the border size field with border unchecked matches no branch and does
        // nothing.
        if (p_event.getSource() == useImageBorderCheckBox
                || p_event.getSource() == useImageScaleCheckBox
                ||
                ((useImageBorderCheckBox.isSelected() && (p_event.getSource() == imageBorderSizeInput
                        || p_event.getSource() == imageBorderToneInput
                        ||
                        p_event.getSource() == borderOnLongSideCheckBox ||
                        p_event.getSource() == borderInPercentageCheckBox)))
                || ((useImageScaleCheckBox.isSelected() && p_event.getSource() == imageScaleInput))) {
            // Enabled states are recomputed from the current checkboxes before the snapshot, with
            // the same rules populateSettings applies, so the widgets never disagree with the
            // settings sent on.
            imageBorderToneInput.setEnabled(useImageBorderCheckBox.isSelected());
            exposeBorderCheckBox.setEnabled(
                    digitalLith.supportsBorder() && useImageBorderCheckBox.isSelected());
            borderOnLongSideCheckBox.setEnabled(digitalLith.supportsBorder()
                    && useImageBorderCheckBox.isSelected()
                    && borderInPercentageCheckBox.isSelected());

            imageScaleInput.setEnabled(useImageScaleCheckBox.isSelected());
            borderInPercentageCheckBox.setEnabled(
                    digitalLith.supportsBorder() && useImageBorderCheckBox.isSelected());

            // A fresh snapshot replaces the stored one, so a following focusLost on the same field
            // finds no change and does not notify a second time.
            imageAdjustments = getSettings();

            digitalLith.handleChangeBorderOrScale(imageAdjustments);
        } else if(p_event.getSource() == showImageBlurCheckBox ||p_event.getSource() == imageBlurInput ||
                p_event.getSource() == applyImageBlurCheckBox) {
            // The blur branch calls updateImageBlur but leaves the stored snapshot as it was, so a
            // later focusLost can still see the blur change and call updateImageBlur again.
            digitalLith.updateImageBlur();
            if(p_event.getSource() == showImageBlurCheckBox) {
                // Only the show checkbox is consulted here; the apply-blur branch below combines
                // both flags, since the show controls are already disabled while blur is not
                // applied.
                showImageBlurWhileDevRunningCheckBox.setEnabled(showImageBlurCheckBox.isSelected());
            }
            if(p_event.getSource() == applyImageBlurCheckBox) {
                // Unchecking apply disables the blur amount and both show options together;
                // checking it enables the while-running option only if show blur is also checked.
                boolean enabled = applyImageBlurCheckBox.isSelected();
                showImageBlurCheckBox.setEnabled(enabled);
                imageBlurInput.setEnabled(enabled);
                showImageBlurWhileDevRunningCheckBox.setEnabled(enabled && showImageBlurCheckBox.isSelected());

            }
        } else if(p_event.getSource() == ignoreTransparencyButton) {
            // Transparency buttons only change whether expose transparency can be edited; the new
            // mode is neither snapshotted nor sent to digitalLith here.
            exposeTransparencyCheckBox.setEnabled(false);
        }
        else if(p_event.getSource() == preserveTransparencyButton) {
            exposeTransparencyCheckBox.setEnabled(false);
        }
        else if(p_event.getSource() == developTransparencyButton) {
            exposeTransparencyCheckBox.setEnabled(true);
        }
    }

    /**
     * Restores the defaults of a no-argument ImageAdjustments, snapshots them, tells digitalLith
     * about the new border and scale, then rebuilds the panel through the parent.
     */
    public void handleReset() {
        populateSettings(new ImageAdjustments());
        imageAdjustments = getSettings();
        digitalLith.handleChangeBorderOrScale(imageAdjustments);
        parent.reInitialize();
    }

    /**
     * Detaches the same action and focus listeners the constructor attached; the header mouse
     * listener added in layout is not removed here.
     */
    public void cleanup() {
        useImageBorderCheckBox.removeActionListener(this);
        imageBorderSizeInput.removeActionListener(this);
        useImageScaleCheckBox.removeActionListener(this);
        imageScaleInput.removeActionListener(this);
        imageBorderToneInput.removeActionListener(this);
        imageBorderSizeInput.removeFocusListener(this);
        imageBorderToneInput.removeFocusListener(this);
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
    }

    /**
     * Besides returning it, this stores the new snapshot in the field, so any caller changes the
     * baseline that focusLost compares against.
     */
    public ImageAdjustments getSettings() {
        // Starts from ignore and lets later checks override it; develop is tested last, so it
        // would win if both preserve and develop were selected.
        int transparencyMode = ImageAdjustments.IGNORE_TRANSPARENCY;
        if(preserveTransparencyButton.isSelected()) {
            transparencyMode = ImageAdjustments.PRESERVE_TRANSPARENCY;
        }
        if(developTransparencyButton.isSelected()) {
            transparencyMode = ImageAdjustments.DEVELOP_TRANSPARENCY;
        }
        // Text fields are parsed with fallback arguments 0.0 for border size, 0 for scale, 100.0
        // for border tone and 0 for blur; the argument order must match the ImageAdjustments
        // constructor exactly.
        imageAdjustments = new ImageAdjustments(useImageBorderCheckBox.isSelected(),
                borderOnLongSideCheckBox.isSelected(),borderInPercentageCheckBox.isSelected(),Util.parseDouble(imageBorderSizeInput.getText(), 0.0),
                useImageScaleCheckBox.isSelected(),Util.parseInt(imageScaleInput.getText(), 0),
                Util.parseDouble(imageBorderToneInput.getText(), 100.0),
                exposeBorderCheckBox.isSelected(),applyImageBlurCheckBox.isSelected(),Util.parseInt(imageBlurInput.getText(),0),
                showImageBlurCheckBox.isSelected(),showImageBlurWhileDevRunningCheckBox.isSelected(),transparencyMode,exposeTransparencyCheckBox.isSelected());
        return imageAdjustments;
    }

    /**
     * Empty because only leaving a field is treated as committing its text.
     */
    public void focusGained(final FocusEvent p_event) {
    }

    /**
     * Compares the new snapshot with the previous one: when equalsSizeOnly reports a difference,
     * digitalLith gets the full border and scale update; otherwise any remaining difference, such
     * as a new blur amount, only triggers updateImageBlur, and no difference sends nothing.
     */
    public void focusLost(final FocusEvent p_event) {

        ImageAdjustments oldSettings = imageAdjustments;
        imageAdjustments = getSettings();
        if (!oldSettings.equalsSizeOnly(imageAdjustments)) {
            digitalLith.handleChangeBorderOrScale(imageAdjustments);
        } else if(!oldSettings.equals(imageAdjustments)) {
            digitalLith.updateImageBlur();
        }
    }
}
