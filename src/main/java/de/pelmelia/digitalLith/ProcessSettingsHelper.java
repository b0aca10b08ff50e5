/*
 * Builds and drives the process section of a parameter panel: a combo box of registered processes
 * and one text field per custom parameter of the current module. It works on its own copy of the
 * settings. getSettings parses the text fields back unless a process switch or reset has already
 * replaced the values. Choosing another process either carries values over through JSON re-parsing
 * when one process extends the other, or resets to the new module's defaults, and then asks the
 * parent panel to rebuild.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.sdk.ProcessModule;
import de.pelmelia.json.JsonObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ProcessSettingsHelper extends PanelHelperBase implements ActionListener, PanelHelperReset {
    
    private static final String PANEL_NAME = "processPanel";
    
    private ProcessSettings settings;
    private final ParameterSetPanel parent;
    /**
     * Position of the current process in processIds and processNames; combo events that reselect
     * it are ignored.
     */
    private int selectedIndex;
    /**
     * Stays false until an expanded layout, so the setSelectedIndex call in initialize does not
     * trigger a process switch.
     */
    private boolean handleSelections = false;
    /**
     * Set after a process switch or reset; from then on getSettings returns the stored values,
     * because the text fields still show the old ones.
     */
    private boolean useSettings = false;
    /**
     * True when values were carried over from a related process, false after a reset to the new
     * module's defaults.
     */
    private boolean keepDevTime = false;
    
    int processIds[];
    String processNames[];
    ProcessModule module;
    JTextField customInputs[];
    private JComboBox<String> processBox;
    JLabel headerLabel = null;
    
    final DigitalLith digitalLith;
    
    /**
     * Shown as the header tooltip; becomes N/A once the values no longer follow that preset.
     */
    private String basePreset;
    
    public ProcessSettingsHelper(DigitalLith dl, ParameterSetPanel parent, ProcessSettings processSettings, String basePreset) {
        this.basePreset = basePreset;
        this.settings = processSettings.copy();
        this.parent = parent;
        this.digitalLith = dl;
        initialize();
    }

    private void initialize() {
        processIds = ExtensionManager.getInstance().getProcessIds();
        processNames = ExtensionManager.getInstance().getProcessNames();
        processBox = new JComboBox<>(processNames);
        processBox.addActionListener(this);
        selectedIndex = -1;
        
        // If the current id appears more than once, the last match wins.
        for (int i = 0; i < processIds.length; i++) {
            if (processIds[i] == settings.getProcessId()) {
                selectedIndex = i;
            }
        }
        
        // For an unknown process id, the first entry is selected and the settings are replaced
        // with default ones.
        if (selectedIndex < 0) {
            selectedIndex = 0;
            settings = new ProcessSettings();
        }
        
        processBox.setSelectedIndex(selectedIndex);
        
        module = ExtensionManager.getInstance().getProcessModule(settings.getProcessId());
        // With no registered module for the id, the classic process and its defaults are used.
        if (module == null) {
            module = new DigitalLithClassicProcess();
            settings.setCustomParameters(Util.copy(module.getCustomParameterDefaults()));
        }
        // One field per parameter name, with defaults indexed in step. A short stored array is
        // padded from defaults: two stored values for three fields gives the third its default.
        customInputs = new DLTextField[module.getCustomParameterNames().length];
        double[] defaults = module.getCustomParameterDefaults();
        for (int i = 0; i < customInputs.length; i++) {
            customInputs[i] = makeAutoSelect(new DLTextField(10));
            if (i < settings.getCustomParameters().length) {
                customInputs[i].setText(Util.format(settings.getCustomParameters()[i]));
            } else {
                customInputs[i].setText(Util.format(defaults[i]));
            }
            customInputs[i].addActionListener(this);
        }
    }
    
    public ProcessModule getProcessModule() {
        return module;
    }
    
    public void layout(JPanel mpanel) {
        Preferences prefs = Preferences.getPreferences();

        var expanded = digitalLith.isExpanded(PANEL_NAME);
        
        headerLabel = addHeader(mpanel, "PROCESS_SETTINGS_LABEL", !expanded, this);
        headerLabel.setToolTipText(Util.getMessage("BASED_ON_LABEL", basePreset));
        
        MouseAdapter ma = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getSource() == headerLabel) {
                    digitalLith.togglePanelExpansion(PANEL_NAME);
                    parent.reInitialize();
                }
            }
        };
        headerLabel.addMouseListener(ma);
        
        // Parameter rows appear only when expanded. The selector appears only with more than one
        // registered process; otherwise the process name is shown in bold, unless the module's id
        // is 0.
        if (expanded) {
            if (ExtensionManager.getInstance().getProcessIds().length > 1) {
                addRow(mpanel, processBox);
            } else if (module.getProcessId() != 0) {
                addRow(mpanel, Util.getBoldLabel(module.getProcessName()));
            }
            
            String[] names;
            if (prefs.showUnits()) {
                names = module.getCustomParameterNamesWithUnits();
            } else {
                names = module.getCustomParameterNames();
            }
            String[] desc = module.getCustomParameterDescriptions();
            for (int i = 0; i < customInputs.length; i++) {
                JLabel nameLabel = new JLabel(names[i]);
                if (prefs.showToolTips()) {
                    nameLabel.setToolTipText(Util.makeToolTip(desc[i]));
                }
                addRow(mpanel, nameLabel, customInputs[i]);
            }
            handleSelections = true;
        }
    }
    
    public ProcessSettings getSettings() {
        if (!useSettings) {
            double[] vals = new double[customInputs.length];
            double[] defaults = module.getCustomParameterDefaults();
            for (int i = 0; i < vals.length; i++) {
                // Text that does not parse falls back to that parameter's default.
                vals[i] = Util.parseDouble(customInputs[i].getText(), defaults[i]);
            }
            settings.setCustomParameters(vals);
        }
        return settings;
    }
    
    public String getBasePreset() {
        return basePreset;
    }
    
    public boolean keepDevTime() {
        return keepDevTime;
    }
    
    public void cleanup() {
        processBox.removeActionListener(this);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == processBox && handleSelections) {
            int newIndex = processBox.getSelectedIndex();
            // Reselecting the current entry does nothing.
            if (newIndex != selectedIndex) {
                int newId = processIds[newIndex];
                ProcessModule newMod = ExtensionManager.getInstance().getProcessModule(newId);
                if (newId != settings.getProcessId()) {
                    // An unrelated target process means the values no longer come from basePreset.
                    if (!newMod.extendsProcess(settings.getProcessId())) {
                        basePreset = "N/A";
                    }
                }
                
                // For processes related in either direction, the current values are encoded, the
                // id in the JSON is swapped and the result is parsed. Parameters shared by name
                // carry over, others take defaults, and derived values are then fixed against the
                // original id.
                if (newMod.extendsProcess(settings.getProcessId()) || module.extendsProcess(newId)) {
                    JsonObject jo = settings.encode();
                    jo.addAttribute(ProcessSettings.PROCESS_ID_ELEMENT, newMod.getProcessId());
                    int origId = settings.getProcessId();                    
                    settings = ProcessSettings.parse(jo);
                    module = newMod;
                    module.fixDerivedParameters(origId, settings.getCustomParameters());
                    keepDevTime = true;
                    // parse may resolve to a migrated module's id, so the chosen id is set
                    // explicitly afterwards.
                    settings.setProcessId(newId);
                } else {
                    settings.setProcessId(newId);
                    module = newMod;
                    settings.setCustomParameters(Util.copy(module.getCustomParameterDefaults()));
                    keepDevTime = false;
                }
                useSettings = true;
                parent.reInitialize(true);
            }
        } else if (customInputs != null) {
            // Enter in a parameter field can start development right away, depending on
            // preferences; the text is then selected so it can be overtyped.
            for (JTextField input : customInputs) {
                if (e.getSource() == input && Preferences.getPreferences().autoRunDevelopmentOnInput()) {
                    parent.runDevelopment(Preferences.getPreferences().useSecondPreviewSize() && Preferences.getPreferences().isEnableNoUpdateSwitch());
                    input.selectAll();
                }
            }
        }
    }

    @Override
    public void handleReset() {
        // Restores the module defaults and marks the values as no longer coming from the base
        // preset, then has the parent rebuild.
        settings.setCustomParameters(Util.copy(module.getCustomParameterDefaults()));
        useSettings = true;
        basePreset = "N/A";
        parent.reInitialize();
    }
    
}
