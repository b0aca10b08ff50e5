/*
 * Builds and drives the coloring part of a parameter panel: keep-color and black-and-white
 * options, a combo of lookup tables found in the lookup directory, a gradient field, a
 * distribution-method combo, a clickable gradient preview that opens the LUT creator, and a button
 * that opens the color dialog. Every handler edits the one ColoringDefinition held in settings,
 * then calls populateSettings to bring the widgets in line and, when a previous run exists, pushes
 * the resulting lookup table to it. The save fields keep a stored (non-file) table so choosing the
 * first combo entry can bring it back. Listeners are removed while the combos are refilled or
 * reselected so programmatic changes never re-enter actionPerformed.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.lut.LutCreatorDialog;
import de.pelmelia.digitalLith.lut.LutDefinition;
import de.pelmelia.digitalLith.lut.LutGenerator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Helps to create the coloring settings, including LUT definition (where the
 * actual work is done).
 */
public class ColoringHelper extends PanelHelperBase implements 
        ActionListener, PanelHelperReset {
    private final static boolean USE_LOOKUP_FACTOR = false;
    private final static String PANEL_NAME = "coloringPanel";
    
    private ColoringDefinition settings;
    private final DigitalLith digitalLith;
    private final ParameterSetPanel parent;
    /**
     * Starts from the default coloring; populateSettings replaces it with the current settings.
     */
    private final ColorGradient colorGradient =
            new ColorGradient(new ParameterSet().getColoring());

    private final JCheckBox blackAndWhiteCheckBox = new JCheckBox(Util.getMessage("BLACK_AND_WHITE_ONLY_LABEL"));
    private final JCheckBox keepColorCheckBox = new JCheckBox(Util.getMessage("KEEP_COLOR_LABEL"));
    private final JComboBox<String> lookupImages = new JComboBox<>();
    private final JComboBox<String> lookupMethods = new JComboBox<>();
    private List<String> lookupFileNames = new ArrayList<>();
    private final JButton colorDialogButton = new JButton(Util.getMessage("COLOR_DIALOG_BUTTON"));
    private JLabel headerLabel = null;
    private final JTextField lookupGradient = makeAutoSelect(new JTextField(10));
    private final JLabel lookupLabel = new JLabel(Util.getMessage("USE_LOOKUP_LABEL"));
    private final JLabel lookupGradientLabel = new JLabel(Util.getMessage("LOOKUP_GRADIENT_LABEL"));
    private final JLabel lookupFactorLabel = new JLabel(Util.getMessage("LOOKUP_FACTOR_LABEL"));

    // Store lookup table origin to restore original if changed but then canceled
    private String saveLookupTableName;
    /**
     * Restored into settings whenever the first combo entry is chosen; cleared or replaced when a
     * dialog is accepted.
     */
    private String saveLookupTableData;
    private LutDefinition saveLookupDefinition;

    
    /**
     * Create a panel for main coloring settings
     * @param digitalLith the UI instance
     * @param parent the parameter set panel
     * @param settings the actual parameter set
     * @param keep value for keep color
     * @param bw value for black/white
     */
    public ColoringHelper(DigitalLith digitalLith, ParameterSetPanel parent, 
            ColoringDefinition settings, boolean keep, boolean bw) {
        // initialize must run before populateSettings: selecting a table looks it up in
        // lookupFileNames and selecting a method needs the combo items, both filled there.
        this.digitalLith = digitalLith;
        this.parent = parent;
        this.settings = settings;
        initialize();
        populateSettings(true);
        blackAndWhiteCheckBox.setSelected(bw);
        keepColorCheckBox.setSelected(keep);
    }
    
    private void initialize() {
        saveLookupTableName = settings.getLookupTableName();
        saveLookupTableData = settings.getLookupTableData();
        saveLookupDefinition = settings.getLookupDefinition();
        populateLookupTables();
        populateLookupMethods();
        
        colorDialogButton.addActionListener(this);
        colorDialogButton.setFocusable(false);
        MouseAdapter colorGradientListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getSource() == colorGradient) {
                    handleColoringSelection(e);
                }
            }
        };
        colorGradient.addMouseListener(colorGradientListener);
        lookupImages.addActionListener(this);
        lookupGradient.addActionListener(this);
        lookupMethods.addActionListener(this);
    }

    /**
     * When the section is collapsed only the separator and header are added; the widgets still
     * exist, so getSettings and the checkbox getters keep working.
     */
    public void layout(final JPanel panel) {
        addSeparator(panel);
        headerLabel = addHeader(panel, "COLORING_SETTINGS_LABEL",
                !digitalLith.isExpanded(PANEL_NAME), this);
        MouseAdapter adapter = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getSource() == headerLabel) {
                    // Toggling only flips the stored state; parent.reInitialize rebuilds the panel
                    // so layout runs again with the new state.
                    digitalLith.togglePanelExpansion(PANEL_NAME);
                    parent.reInitialize();
                }
            }
        };
        headerLabel.addMouseListener(adapter);

        if (digitalLith.isExpanded(PANEL_NAME)) {
            addRow(panel, keepColorCheckBox, blackAndWhiteCheckBox);

            addRow(panel, lookupLabel, lookupImages);
            addRow(panel, lookupGradientLabel, twoInOne(lookupGradient, lookupMethods, true));
        
            addRow(panel, colorDialogButton, colorGradient);
        }
    }

    /**
     * Pass false when the table combo should keep its current selection, for instance after the
     * user has just picked an entry in it.
     */
    private void populateSettings(boolean changeLookupImage) {
        colorGradient.setColoring(settings);

        lookupGradient.setText(Util.format(settings.getLookupGradient()));
        if (changeLookupImage) {
            selectLookupImage(settings.getLookupTableName());
        }
        selectLookupMethod(settings.getLookupMethod());
        enableLookupElements();
    }

    /**
     * @return the current settings
     */
    public ColoringDefinition getSettings() {
        // Works on a copy and takes the gradient from the text field with 1.0 passed as the
        // default, so text typed but not yet confirmed is still included.
        ColoringDefinition ret = settings.copy();

        ret.setLookupGradient(Util.parseDouble(lookupGradient.getText(), 1.0));
        return ret;
    }
    
    /**
     * @return true if keep color option is selected
     */
    public boolean keepColor() {
        return keepColorCheckBox.isSelected();
    }
    
    /**
     * @return true if the option to produce black and white image is selected
     */
    public boolean blackAndWhiteOnly() {
        return blackAndWhiteCheckBox.isSelected();
    }
    
    /**
     * Cleanup the action listeners for the UI elements
     */
    public void cleanup() {
        colorDialogButton.removeActionListener(this);
        lookupImages.removeActionListener(this);
    }
    
    @Override
    public void actionPerformed(ActionEvent ae) {
        // Clears the lookup table so the color dialog edits plain colors rather than a
        // table-derived coloring.
        if (ae.getSource() == colorDialogButton) {
            // Store just in case some UI element fires an action 
            String tmpLookupTableName = settings.getLookupTableName();
            String tmpLookupTableData = settings.getLookupTableData();
            LutDefinition tmpLookupDefinition = settings.getLookupDefinition();
            
            // force the lookup table to empty state
            settings.setLookupTableName("");
            settings.setLookupTableData(null);
            settings.setLookupDefinition(null);

            populateSettings(false);

            // update so we loose the legend
            if (digitalLith.getLastRun() != null) {
                digitalLith.getLastRun().updateFrontendUI(colorGradient.getLookupTable(), true);
            }
            
            ColorDialog colorDialog = new ColorDialog(digitalLith, settings);
            colorDialog.setVisible(true);
            if (!colorDialog.isCancelled()) {
                settings = colorDialog.getColors();
                // A manual coloring without a definition must not keep a stale name or data, or
                // enableLookupElements would still treat it as a lookup.
                if (settings.getLookupDefinition() == null) {
                    // make sure we don't use a lookup if only set manually
                    settings.setLookupTableName("");
                    settings.setLookupTableData(null);
                    settings.setLookupDefinition(null);
                }
                // After accepting there is no stored table to return to, so populateLookupTables
                // shows an empty first entry unless the new settings carry data or a definition.
                saveLookupTableName = "";
                saveLookupTableData = null;
                saveLookupDefinition = null;
                populateLookupTables();
                populateSettings(true);
                enableLookupElements();
            } else {
                // restore settings to original
                settings.setLookupTableName(tmpLookupTableName);
                settings.setLookupTableData(tmpLookupTableData);
                settings.setLookupDefinition(tmpLookupDefinition);
            
                populateSettings(false);
            }

            // update again with original or new lookup table
            if (digitalLith.getLastRun() != null) {
                digitalLith.getLastRun().updateFrontendUI(colorGradient.getLookupTable(), true);
                digitalLith.updateHistogram();
            }
        } else if (ae.getSource() == lookupImages ||
                ae.getSource() == lookupGradient || 
                ae.getSource() == lookupMethods) {
            
            int idx = lookupImages.getSelectedIndex();

            // Entry 0 is the blank or "*Stored Lookup Table*" placeholder, so the name is cleared
            // and the saved data and definition come back; for example, with no stored table
            // everything ends up null and the method and gradient fields are disabled.
            if (idx == 0) {
                settings.setLookupTableName(null);
                settings.setLookupTableData(saveLookupTableData);
                settings.setLookupDefinition(saveLookupDefinition);
                enableLookupElements();
            } else {
                // Relies on the combo items and lookupFileNames being built in the same order,
                // which populateLookupTables guarantees, so the index maps straight to a file
                // name.
                settings.setLookupTableName(lookupFileNames.get(idx));
                settings.setLookupTableData(null);
                settings.setLookupDefinition(null);
                enableLookupElements();
            }
            settings.setLookupMethod(
                    LutGenerator.DistMethod.valueOf((String)lookupMethods.getSelectedItem()));
            settings.setLookupGradient(Util.parseDouble(lookupGradient.getText(), 1.0));
            
            populateSettings(false);

            if (digitalLith.getLastRun() != null) {
                digitalLith.getLastRun().updateFrontendUI(colorGradient.getLookupTable(), true);
                digitalLith.updateHistogram();
            }
        }
    }
    
    private void enableLookupElements() {
        // Method and gradient only matter when some table source exists: a non-empty file name,
        // non-empty stored data, or a definition.
        boolean enable = (settings.getLookupTableName() != null && 
                !settings.getLookupTableName().isEmpty()) ||
                (settings.getLookupTableData() != null && 
                !settings.getLookupTableData().isEmpty()) ||
                (settings.getLookupDefinition() != null);
        
        lookupMethods.setEnabled(enable);
        lookupGradient.setEnabled(enable);
    }

    @Override
    public void setupToolTips() {
        super.setupToolTips();

        boolean showTips = Preferences.getPreferences().showToolTips();
        // Setting null when tips are off removes any tooltip set earlier.
        if (showTips) {
            blackAndWhiteCheckBox.setToolTipText(Util.getMessage("BLACK_AND_WHITE_ONLY_TIP"));
            keepColorCheckBox.setToolTipText(Util.getMessage("KEEP_COLOR_TIP"));
            lookupLabel.setToolTipText(Util.getMessage("LOOKUP_TABLE_TIP"));
        } else {
            blackAndWhiteCheckBox.setToolTipText(null);
            keepColorCheckBox.setToolTipText(null);
            lookupLabel.setToolTipText(null);            
        }
    }
    
    public void handleColoringSelection(MouseEvent e) {
        // Store just in case dialog could leave changes
        String tmpLookupTableName = settings.getLookupTableName();
        String tmpLookupTableData = settings.getLookupTableData();
        LutDefinition tmpLookupDefinition = settings.getLookupDefinition();
        
        // The dialog receives a copy that includes the gradient currently typed in the text field.
        LutCreatorDialog destDialog = new LutCreatorDialog(
                digitalLith, getSettings());
        destDialog.setVisible(true);
        if (!destDialog.isCancelled()) {
            // Gradient and method are read from settings before it is replaced, so the dialog's
            // result keeps the previous values rather than its own.
            double gradient = settings.getLookupGradient();
            LutGenerator.DistMethod method = settings.getLookupMethod();

            settings = destDialog.getColoringDefinition();
            settings.setLookupGradient(gradient);
            settings.setLookupMethod(method);

            saveLookupTableName = "";
            saveLookupTableData = null;
            // The newly created definition becomes what the first combo entry restores.
            saveLookupDefinition = settings.getLookupDefinition();
            Preferences.getPreferences().setFavoriteLutColors(destDialog.getFavoriteColors());

            // check if we should store this as file
            if (destDialog.isSaveLut()) {
                // Defaults to the current table name, otherwise "Unknown.lut", as the suggested
                // file name.
                String name = "Unknown.lut";
                if (tmpLookupTableName != null && !tmpLookupTableName.isEmpty()) {
                    name = tmpLookupTableName;
                }
                File base = Preferences.getPreferences().getLookupDirectory();
                base = Util.chooseFile(digitalLith, Util.getMessage("SAVE_LOOKUP_DEFINITION_TITLE"), 
                        base, name, false, false, false, "LUT");
                if (base != null) {
                    // The suffix check ignores case: "warm" becomes "warm.lut" while "Warm.LUT" is
                    // kept unchanged.
                    if (!base.getName().toLowerCase().endsWith(".lut")) {
                        base = new File(base.getParentFile(), base.getName() + ".lut");
                    }
                    name = base.getAbsolutePath();

                    try (PrintWriter out = new PrintWriter(base)) {
                        out.println("# Stored LUT definition");
                        // The file is a comment line followed by the encoded definition encoded
                        // once more into a single text line.
                        out.println(settings.getLookupDefinition().encode().encode());
                        // PrintWriter does not throw on write errors, so checkError turns a failed
                        // write into the error message below.
                        if (out.checkError()) {
                            throw new IOException("write failed");
                        }

                        // the file was written, so refer to it by its name
                        name = base.getName();
                        // The bare file name matches how populateLookupTables lists files, so the
                        // new file can be selected; a file saved outside the lookup directory is
                        // not listed and the selection falls back to entry 0.
                        settings.setLookupTableName(name);
                    } catch (Exception ex) {
                        // On failure name still holds the absolute path, and settings keep the
                        // definition as a stored table without a file name.
                        Util.logMessage(1, "Error writing lut file: " + name + 
                                " -> " + ex.getMessage());
                        JOptionPane.showMessageDialog(digitalLith, Util.getMessage("WRITING_FILE_ERROR", name));
                    }
                }
            }
 
            populateLookupTables();
            populateSettings(true);
            enableLookupElements();
        } else {
            // restore settings to original
            settings.setLookupTableName(tmpLookupTableName);
            settings.setLookupTableData(tmpLookupTableData);
            settings.setLookupDefinition(tmpLookupDefinition);
            
            populateSettings(false);
        }

        if (digitalLith.getLastRun() != null) {
            digitalLith.getLastRun().updateFrontendUI(colorGradient.getLookupTable(), true);
            digitalLith.updateHistogram();
        }
    }
    
    private void populateLookupMethods() {
        // Fills the combo only once; the insertion order must match the indices used in
        // selectLookupMethod.
        if (lookupMethods.getItemCount() == 0) {
            lookupMethods.addItem(LutGenerator.DistMethod.GIVEN.name());
            lookupMethods.addItem(LutGenerator.DistMethod.LAB.name());
            lookupMethods.addItem(LutGenerator.DistMethod.ADD.name());
            lookupMethods.addItem(LutGenerator.DistMethod.MULT.name());
        }
    }

    private void populateLookupTables() {
        File base = Preferences.getPreferences().getLookupDirectory();
        lookupFileNames = new ArrayList<>();

        if (base != null && base.isDirectory() && base.canRead()) {
            File[] files = base.listFiles();
            if (files != null) {
                for (File file : files) {
                    String name = file.getName().toLowerCase();
                    // Hidden files are skipped; readable regular files ending in .png or .lut, in
                    // any case, are listed under their original names.
                    if (name.startsWith(".")) {
                        continue;
                    }
                    if (file.isFile() && file.canRead() && name.endsWith(".png"))  {
                        lookupFileNames.add(file.getName());
                    } else if (file.isFile() && file.canRead() && name.endsWith(".lut"))  {
                        lookupFileNames.add(file.getName());
                    }
                }
            }
        }

        // Remove listener so it does not fire each time addItem is invoked
        for (ActionListener al : lookupImages.getActionListeners()) {
            // Every listener is removed, but only this helper is added back at the end.
            lookupImages.removeActionListener(al);
        }

        lookupImages.removeAllItems();

        // Sorted in natural order before the placeholder goes in at index 0, so the placeholder
        // always stays first.
        lookupFileNames.sort(null);

        // The placeholder is labelled only when stored data or a definition exists; otherwise it
        // is blank, and both map to index 0 in actionPerformed.
        if (settings.getLookupTableData() != null || 
                settings.getLookupDefinition() != null) {
            lookupFileNames.add(0, "*Stored Lookup Table*");
        } else {
            lookupFileNames.add(0, "");
        }

        for (String name : lookupFileNames) {
            // show the name without extension, shortened if too long
            int idx = name.lastIndexOf('.');
            // shownName holds the name without its extension. A 30-character base name shows as
            // its first 22 characters followed by " ...".
            String shownName = idx < 0 ? name : name.substring(0, idx);
            if (shownName.length() > 25) {
                shownName = shownName.substring(0, 25 - 3) + " ...";
            }
            lookupImages.addItem(shownName);
        }
        
        lookupImages.addActionListener(this);
    }    

    private void selectLookupImage(String lookup) {
        int idx = 0;

        // Remove listener so it does not fire when the selection changes
        for (ActionListener al : lookupImages.getActionListeners()) {
            lookupImages.removeActionListener(al);
        }
        
        // Matching is exact and case-sensitive; a null, empty or unknown name selects index 0.
        if (lookup != null && !lookup.isEmpty()) {
            for (int i = 0; i < lookupFileNames.size(); i++) {
                if (lookupFileNames.get(i).equals(lookup)) {
                    idx = i;
                    break;
                }
            }
        }
        lookupImages.setSelectedIndex(idx);
        lookupImages.addActionListener(this);
    }
    
    private void selectLookupMethod(LutGenerator.DistMethod method) {
        // Remove listener so it does not fire when the selection changes
        for (ActionListener al : lookupMethods.getActionListeners()) {
            lookupMethods.removeActionListener(al);
        }
        // Indices follow the insertion order in populateLookupMethods; any other enum value falls
        // back to GIVEN.
        switch (method) {
            case GIVEN:
                lookupMethods.setSelectedIndex(0);
                break;
            case LAB:
                lookupMethods.setSelectedIndex(1);
                break;
            case ADD:
                lookupMethods.setSelectedIndex(2);
                break;
            case MULT:
                lookupMethods.setSelectedIndex(3);
                break;
            default:
                lookupMethods.setSelectedIndex(0);
        }
        lookupMethods.addActionListener(this);
    }

    @Override
    public void handleReset() {
        // A fresh definition also becomes the restore target, so entry 0 afterwards yields the
        // default lookup state.
        settings = new ColoringDefinition();
        saveLookupTableName = settings.getLookupTableName();
        saveLookupTableData = settings.getLookupTableData();
        saveLookupDefinition = settings.getLookupDefinition();
        populateLookupTables();
        populateSettings(true);
        if (digitalLith.getLastRun() != null) {
            digitalLith.getLastRun().updateFrontendUI(colorGradient.getLookupTable(), true);
        }
        // Rebuilds the parent panel so the reset values are laid out again.
        parent.reInitialize();
    }
    
}
