/*
 * Builds and drives the Swing editor for one streaking step inside an uneven-development list.
 * Each editor has a header with collapse, move, remove and clone controls and a clickable name,
 * and one input per module parameter while expanded. The constructor resolves the module through
 * ExtensionManager, works on a copy of the given Streaking and fills the inputs from its
 * parameters; layout then adds the header and parameter rows to the parent panel. Header clicks
 * and popup-menu actions change the type, enabled and collapsed state or call back into the
 * parent, which rebuilds the view through reInitialize. getSettings reads the inputs, or pending
 * migrated parameters, into a new Streaking, and cleanup detaches the listeners the helper
 * registered.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.sdk.StreakingModule;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The helper is the ActionListener of every popup menu item it creates, so actionPerformed tells
 * the items apart by comparing the event source with the stored item fields.
 */
public class StreakingHelper
    extends PanelHelperBase
    implements ActionListener
{
    // streaking
    private final StreakingModule module;
    /**
     * Starts as the type resolved by the module lookup and is replaced by type selection or
     * migration, so it can differ from the type stored in streaking; getSettings writes this
     * value.
     */
    private int streakingType;
    /**
     * Parameters produced by a migration module and already shown in the inputs. getSettings uses
     * them instead of reading the inputs, then clears them, so later calls read the inputs again.
     */
    private double[] newParameters = null;
    /**
     * Copy of the passed Streaking holding the parameters from the lookup. Hidden parameters,
     * preDevStep and the computed-values menu item read from it.
     */
    private final Streaking streaking;
    // parent
    private final UnevenDevelopmentHelper parent;
    // layout stuff
    private final JLabel removeLabel = Util.getBoldLabel("-");
    private final JLabel cloneLabel = Util.getBoldLabel("+");
    private final JLabel upLabel = Util.getBoldLabel("\u2191");
    private final JLabel downLabel = Util.getBoldLabel("\u2193");
    private final JLabel collapsedLabel = Util.getBoldLabel("\u25B6");
    private final JLabel expandedLabel = Util.getBoldLabel("\u25BC");
    /**
     * Clicking it opens the type and actions popup; its text changes when the type is switched or
     * migrated.
     */
    private final JLabel nameLabel;
    // the input elements for the different types of parameters
    private final JComponent[] parameterInputs;
    // apply on border checkbox
    private final JCheckBox applyOnBorderInput;
    // popup menu
    private String[] typeNames = null;
    /**
     * Filled together with typeNames each time the popup opens; index i of popupTypeSelectionItems
     * selects typeIds[i] and typeNames[i].
     */
    private int[] typeIds = null;
    /**
     * Migration module names for the type resolved in the constructor; index i matches index i of
     * popupMigModuleItems.
     */
    private final List<String> migModules;
    // internal state
    private boolean enabled;
    private boolean collapsed;
    // popup menu offsets
    private static final int ENABLE_OFFSET = 0;
    private static final int COLLAPSE_OFFSET = 1;
    private static final int SWITCH_HV_OFFSET = 2;
    private static final int SET_DEFAULTS_OFFSET = 3;
    private static final int RESET_OFFSET = 4;
    private static final int COLLAPSE_ALL_OFFSET = 5;
    private static final int OPEN_ALL_OFFSET = 6;
    private static final int DISABLE_ALL_OFFSET = 7;
    private static final int ENABLE_ALL_OFFSET = 8;

    /**
     * Parallel to parameterInputs. Entry i is set by layout only for parameters that allow value
     * generation, so a click on a label can be mapped back to its parameter index.
     */
    private JLabel[] generatedValues = null;

    /**
     * Non-null only while a popup's items are registered. actionPerformed ignores every event
     * while it is null, and cleanupPopupItems uses it as its guard.
     */
    private List<JMenuItem> popupTypeSelectionItems = null;
    private List<JMenuItem> popupMigModuleItems = null;
    private JMenuItem popupEnableItem = null;
    private JMenuItem popupFlipHVItem = null;
    private JMenuItem popupDefaultsItem = null;
    private JMenuItem popupCollapsedItem = null;
    private JMenuItem popupCollapseAllItem = null;
    private JMenuItem popupOpenAllItem = null;
    private JMenuItem popupDisableAllItem = null;
    private JMenuItem popupEnableAllItem = null;
    private JMenuItem popupResetItem = null;
    private JMenuItem popupGetLastDevValuesItem = null;
    /**
     * Throws when ExtensionManager finds no module for the streaking's type and parameters. pos is
     * this helper's index in the parent's list; the header click handler uses it for remove, up
     * and down.
     */
    public StreakingHelper(UnevenDevelopmentHelper parent, Streaking streaking, int pos)
        throws Exception
    {
        this.parent = parent;
        this.streakingType = streaking.getStreakingType();
        this.enabled = streaking.isEnabled();
        this.collapsed = streaking.isCollapsed();
        ExtensionManager.StreakingLookup lookup = ExtensionManager.getInstance()
                .lookupStreakingModule(streaking.getStreakingType(), streaking.getParameters());
        if (lookup == null)
        {
            throw new Exception("no such streaking module");
        }
        // The lookup may return another type id than the stored one, so the resolved id replaces
        // the value set above.
        this.streakingType = lookup.streakingType();
        this.streaking = streaking.copy();
        this.streaking.setParameters(lookup.params());
        this.module = lookup.streakingModule();
        this.migModules = ExtensionManager.getInstance().lookupMigrationModules(this.streakingType);

        // create the input elements
        parameterInputs = new JComponent[module.getParameterNames().length];
        this.generatedValues = new JLabel[module.getParameterNames().length];
        String locale = Util.getShortLocale();
        for (int i = 0; i < parameterInputs.length; i++)
        {
            if (module.isBoolean(i))
            {
                parameterInputs[i] = new JCheckBox();
            }
            else if (module.isMultiSelect(i))
            {
                // Labels use the short locale; the selected index, not the label, becomes the
                // parameter value.
                parameterInputs[i] = new JComboBox(module.getMultiSelectLabels(i, locale).toArray());
            }
            else
            {
                parameterInputs[i] = makeAutoSelect(new DLTextField(10));
            }
        }
        this.applyOnBorderInput = new JCheckBox();
        this.nameLabel = Util.getBoldLabel(ExtensionManager.getInstance()
                .getStreakingTypeNameById(streakingType));
        // Fills the inputs from the lookup's parameters before any listener is attached.
        populateSettings(this.streaking.getParameters(), this.streaking.isApplyOnBorder());
        // One listener serves all header labels and dispatches on the event source.
        MouseAdapter listener = new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent event)
            {
                if (event.getSource() == removeLabel)
                {
                    parent.removeStreaking(pos);
                }
                else if (event.getSource() == cloneLabel)
                {
                    // getSettings also rewrites the inputs and clears pending migrated parameters,
                    // so cloning applies a pending migration to this row as well.
                    parent.addStreaking(getSettings());
                }
                else if (event.getSource() == upLabel)
                {
                    parent.moveStreakingUp(pos);
                }
                else if (event.getSource() == downLabel)
                {
                    parent.moveStreakingDown(pos);
                }
                else if (event.getSource() == nameLabel)
                {
                    handleTypeSelection(event);
                }
                else if ((event.getSource() == collapsedLabel) ||
                        (event.getSource() == expandedLabel))
                {
                    // Toggles the state, then lets the parent rebuild so layout shows the other
                    // arrow and adds or omits the parameter rows.
                    collapsed = !collapsed;
                    parent.reInitialize();
                }
            }
        };
        upLabel.addMouseListener(listener);
        downLabel.addMouseListener(listener);
        removeLabel.addMouseListener(listener);
        cloneLabel.addMouseListener(listener);
        nameLabel.addMouseListener(listener);
        collapsedLabel.addMouseListener(listener);
        expandedLabel.addMouseListener(listener);
    }

    /**
     * Builds a new popup on every click. It holds type choices (only when the module provides more
     * than one), migration targets, the enable and collapse toggles, the optional flip and
     * computed-values items, defaults and reset, and the four bulk actions.
     */
    private void handleTypeSelection(MouseEvent event)
    {
        // show selection menu
        if (streaking.isUnknownStreaking())
        {
            // unknown type that we don't know how to handle
            return;
        }
        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem item;
        boolean needSeparator = false;
        this.typeIds = module.getProvidedTypeIds();
        this.typeNames = module.getProvidedTypeNames();
        // Detaches the previous menu's items; this must run before the new lists are assigned,
        // because cleanupPopupItems uses the list being non-null as its guard.
        cleanupPopupItems();
        // Created even when empty, which is what lets actionPerformed handle this menu's events.
        this.popupTypeSelectionItems = new ArrayList<JMenuItem>();
        if (typeIds.length > 1)
        {
            // A separator goes between groups only after a group that had items. Example: one type
            // id and two migration modules give no separator before the migrations and one after
            // them.
            needSeparator = true;
            for (int i = 0; i < typeIds.length; i++)
            {
                item = new JMenuItem(typeNames[i]);
                popupMenu.add(item);
                popupTypeSelectionItems.add(item);
                item.addActionListener(this);
            }
        }
        this.popupMigModuleItems = new ArrayList<JMenuItem>();
        if (migModules.size() > 0)
        {
            if (needSeparator)
            {
                popupMenu.add(new JSeparator());
            }
            else
            {
                needSeparator = true;
            }
            for (int i = 0; i < migModules.size(); i++)
            {
                item = new JMenuItem(migModules.get(i));
                popupMenu.add(item);
                popupMigModuleItems.add(item);
                item.addActionListener(this);
            }
        }
        if (needSeparator)
        {
            popupMenu.add(new JSeparator());
        }
        // The label names the opposite of the current state, e.g. "disable" while enabled.
        if (this.enabled)
        {
            item = new JMenuItem(Util.getMessage("STREAKING_DIALOG_DISABLE_LABEL"));
        }
        else
        {
            item = new JMenuItem(Util.getMessage("STREAKING_DIALOG_ENABLE_LABEL"));
        }
        popupEnableItem = item;
        popupMenu.add(item);
        item.addActionListener(this);
        if (this.collapsed)
        {
            item = new JMenuItem(Util.getMessage("COLLAPSED_OPEN_LABEL"));
        }
        else
        {
            item = new JMenuItem(Util.getMessage("COLLAPSED_COLLAPSE_LABEL"));
        }
        popupCollapsedItem = item;
        popupMenu.add(item);
        item.addActionListener(this);
        if (this.module.isHorizontalVertical())
        {
            popupFlipHVItem = new JMenuItem(Util.getMessage("FLIP_HORIZONTAL_VERTICAL_BUTTON"));
            popupMenu.add(popupFlipHVItem);
            popupFlipHVItem.addActionListener(this);
        }
        else
        {
            popupFlipHVItem = null;
        }
        if (module.hasComputedParameters())
        {
            popupGetLastDevValuesItem = new JMenuItem(Util.getMessage("GET_LAST_DEV_PARAMS_LABEL"));
            popupMenu.add(popupGetLastDevValuesItem);
            popupGetLastDevValuesItem.addActionListener(this);
        }
        else
        {
            popupGetLastDevValuesItem = null;
        }
        this.popupDefaultsItem = new JMenuItem(Util.getMessage("SET_STREAKING_DEFAULT_BUTTON"));
        popupMenu.add(this.popupDefaultsItem);
        this.popupDefaultsItem.addActionListener(this);
        this.popupResetItem = new JMenuItem(Util.getMessage("RESET_BUTTON"));
        popupMenu.add(this.popupResetItem);
        this.popupResetItem.addActionListener(this);
        popupMenu.add(new JSeparator());
        this.popupCollapseAllItem = new JMenuItem(Util.getMessage("STREAKING_DIALOG_COLLAPSE_ALL_LABEL"));
        this.popupCollapseAllItem.addActionListener(this);
        popupMenu.add(this.popupCollapseAllItem);
        this.popupOpenAllItem = new JMenuItem(Util.getMessage("STREAKING_DIALOG_OPEN_ALL_LABEL"));
        this.popupOpenAllItem.addActionListener(this);
        popupMenu.add(this.popupOpenAllItem);
        this.popupEnableAllItem = new JMenuItem(Util.getMessage("STREAKING_DIALOG_ENABLE_ALL_LABEL"));
        this.popupEnableAllItem.addActionListener(this);
        popupMenu.add(this.popupEnableAllItem);
        this.popupDisableAllItem = new JMenuItem(Util.getMessage("STREAKING_DIALOG_DISABLE_ALL_LABEL"));
        this.popupDisableAllItem.addActionListener(this);
        popupMenu.add(this.popupDisableAllItem);
        // Opens at the click position, relative to the name label.
        popupMenu.show(nameLabel, event.getX(), event.getY());
    }

    /**
     * Turns each input into a double: checkboxes give 1.0 or 0.0, combo boxes their selected
     * index, and text fields go through Util.parseDouble with 0.0 as its second argument.
     */
    private double[] readoutParameters()
    {
        double[] settings = new double[parameterInputs.length];
        for (int i = 0; i < parameterInputs.length; i++)
        {
            if (module.isHiddenParameter(i))
            {
                // layout never shows hidden parameters, so their values come from the stored copy
                // instead of the inputs.
                settings[i] = streaking.getParameters()[i];
            }
            else if (module.isBoolean(i))
            {
                settings[i] = ((JCheckBox)parameterInputs[i]).isSelected() ? 1.0 : 0.0;
            }
            else if (module.isMultiSelect(i))
            {
                // JComboBox reports -1 when nothing is selected, and that value is stored
                // unchanged.
                settings[i] = ((JComboBox)parameterInputs[i]).getSelectedIndex();
            }
            else
            {
                settings[i] = Util.parseDouble(((JTextField)parameterInputs[i]).getText(), 0.0);
            }
        }
        return settings;
    }

    public void preDevStep()
    {
        // Uses the stored parameters, not the inputs. In the code here those change only in the
        // constructor and through the computed-values menu item.
        this.module.preComputeParameters(streaking.getParameters());
    }

    public Streaking getSettings()
    {
        // unknown type, return the stored values
        if (this.streaking.isUnknownStreaking())
        {
            // Unknown types have no usable module, so the stored values are returned unchanged.
            return this.streaking.copy();
        }
        boolean onBorder = this.applyOnBorderInput.isSelected();
        Streaking newStreaking =
                new Streaking(this.streakingType,
                        (this.newParameters != null) ? this.newParameters : readoutParameters(),
                        this.enabled,
                        this.collapsed,
                        onBorder);
        // Clears the pending migration so the next call reads the inputs again.
        this.newParameters = null;
        // Writes the values back, so the inputs show exactly what was stored; for example, text
        // that cannot be parsed is replaced by the formatted fallback value.
        populateSettings(newStreaking.getParameters(), onBorder);
        return newStreaking;
    }

    /**
     * Writes values into every input, hidden ones included. When settings is shorter than the
     * parameter list, the rest are reset: with three parameters and two values, the third gets
     * false, index 0 or a formatted 0.0. Extra values are ignored.
     */
    private void populateSettings(double[] settings, boolean applyOnBorder)
    {
        this.applyOnBorderInput.setSelected(applyOnBorder);
        for (int i = 0; i < module.getParameterNames().length; i++)
        {
            if (i < settings.length)
            {
                if (module.isBoolean(i))
                {
                    ((JCheckBox)parameterInputs[i]).setSelected(settings[i] != 0.0);
                }
                else if (module.isMultiSelect(i))
                {
                    ((JComboBox)parameterInputs[i]).setSelectedIndex((int)settings[i]);
                }
                else
                {
                    ((JTextField)parameterInputs[i]).setText(Util.format(settings[i]));
                }
            }
            else
            {
                // Defaults for parameters that have no value in settings.
                if (module.isBoolean(i))
                {
                    ((JCheckBox)parameterInputs[i]).setSelected(false);
                }
                else if (module.isMultiSelect(i))
                {
                    ((JComboBox)parameterInputs[i]).setSelectedIndex(0);
                }
                else
                {
                    ((JTextField)parameterInputs[i]).setText(Util.format(0.0));
                }
            }
        }
    }


    /**
     * Adds the header row and, when expanded, one label-and-input row per visible parameter plus
     * the optional apply-on-border row. Unknown streakings get only the remove control, and a
     * disabled streaking is shown grey with its inputs disabled.
     */
    public void layout(JPanel parent)
    {
        JLabel label;
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        if (collapsed)
        {
            panel.add(collapsedLabel);
        }
        else
        {
            panel.add(expandedLabel);
        }
        if (!streaking.isUnknownStreaking())
        {
            panel.add(upLabel);
            panel.add(downLabel);
            panel.add(removeLabel);
            panel.add(cloneLabel);
        }
        else
        {
            panel.add(removeLabel);
        }
        if (!this.enabled)
        {
            this.nameLabel.setForeground(Color.GRAY);
        }
        else
        {
            this.nameLabel.setForeground(UIManager.getColor("Label.foreground"));
        }
        panel.add(nameLabel);
        addRow(parent, panel);
        if (!collapsed)
        {
            Preferences prefs = Preferences.getPreferences();
            String[] parameterNames;
            if (prefs.showUnits())
            {
                // Names with units depend on the current type, so a type switch changes them.
                parameterNames = module.getParameterNamesWithUnits(streakingType);
            }
            else
            {
                parameterNames = module.getParameterNames();
            }
            for (int i = 0; i < parameterNames.length; i++)
            {
                // skip hidden parameters, we don't want to show them
                if (module.isHiddenParameter(i))
                {
                    continue;
                }
                String name = parameterNames[i];
                if (module.allowsValueGeneration(i))
                {
                    // Marks parameters that can generate a value; a left click on the label writes
                    // module.generateValue(i) into the text input. The cast assumes such a
                    // parameter has a text field.
                    name = name + " \u27F2";
                    label = new JLabel(name);
                    this.generatedValues[i] = label;
                    label.addMouseListener(
                            new MouseAdapter()
                            {
                                @Override
                                public void mouseClicked(MouseEvent event)
                                {
                                    if (!SwingUtilities.isLeftMouseButton(event))
                                    {
                                        return;
                                    }
                                    // Finds the index of the clicked label among the
                                    // generated-value labels.
                                    for (int i = 0; i < generatedValues.length; i++)
                                    {
                                        if (event.getSource() == generatedValues[i])
                                        {
                                            double val = module.generateValue(i);
                                            ((JTextField)parameterInputs[i]).setText(Util.format(val));
                                            return;
                                        }
                                    }
                                }
                            }
                    );
                }
                else
                {
                    label = new JLabel(name);
                }
                if (prefs.showToolTips())
                {
                    // Tooltips are indexed by parameter, like the names.
                    label.setToolTipText(Util.makeToolTip(module.getToolTips()[i]));
                }
                if (!this.enabled)
                {
                    label.setForeground(Color.GRAY);
                }
                parameterInputs[i].setEnabled(this.enabled);
                // A parameter with a partner shares its row with parameter i+1, under label i; the
                // increment skips i+1, so it gets no label or row of its own and its hidden flag
                // is not checked.
                if (module.hasPartnerParameter(i))
                {
                    addRow(parent, label, twoInOne(parameterInputs[i], parameterInputs[i + 1], true));
                    i++;
                }
                else
                {
                    addRow(parent, label, parameterInputs[i]);
                }
            }
            // Only modules that support it get the apply-on-border row.
            if (module.supportsApplyOnBorder())
            {
                label = new JLabel(Util.getMessage("PATTERN_APPLY_ON_BORDER_LABEL"));
                if (!this.enabled)
                {
                    label.setForeground(Color.GRAY);
                }
                applyOnBorderInput.setEnabled(this.enabled);
                addRow(parent, label, applyOnBorderInput);
            }
        }
    }

    public void collapse()
    {
        // collapse, open, enable and disable only set the flag; the view changes on the next
        // layout.
        collapsed = true;
    }

    public void open()
    {
        collapsed = false;
    }

    public void enable()
    {
        enabled = true;
    }

    public void disable()
    {
        enabled = false;
    }

    /**
     * Removes the mouse listeners from the header labels and the generated-value labels and clears
     * those entries.
     */
    public void cleanup()
    {
        Util.removeMouseListeners(upLabel);
        Util.removeMouseListeners(downLabel);
        Util.removeMouseListeners(removeLabel);
        Util.removeMouseListeners(cloneLabel);
        Util.removeMouseListeners(nameLabel);
        Util.removeMouseListeners(collapsedLabel);
        Util.removeMouseListeners(expandedLabel);
        for (int i=0; i<generatedValues.length; i++)
        {
            JLabel l = this.generatedValues[i];
            if (l != null)
            {
                Util.removeMouseListeners(l);
            }
            this.generatedValues[i] = null;
            // Called once per index; after the first call its null guard turns later calls into
            // no-ops.
            cleanupPopupItems();
        }
    }

    /**
     * Removes this helper from every item of the current popup and clears the references.
     * handleTypeSelection sets all required items whenever it creates the list, so only the
     * optional flip and computed-values items need null checks.
     */
    private void cleanupPopupItems()
    {
        if (this.popupTypeSelectionItems != null)
        {
            for (JMenuItem item : popupTypeSelectionItems)
            {
                item.removeActionListener(this);
            }
            for (JMenuItem item : popupMigModuleItems)
            {
                item.removeActionListener(this);
            }
            popupEnableItem.removeActionListener(this);
            if (popupFlipHVItem != null)
            {
                popupFlipHVItem.removeActionListener(this);
            }
            if (popupGetLastDevValuesItem != null)
            {
                popupGetLastDevValuesItem.removeActionListener(this);
            }
            popupDefaultsItem.removeActionListener(this);
            popupCollapsedItem.removeActionListener(this);
            popupCollapseAllItem.removeActionListener(this);
            popupOpenAllItem.removeActionListener(this);
            popupDisableAllItem.removeActionListener(this);
            popupEnableAllItem.removeActionListener(this);
            popupResetItem.removeActionListener(this);
            popupEnableItem = null;
            popupFlipHVItem = null;
            popupDefaultsItem = null;
            popupCollapsedItem = null;
            popupCollapseAllItem = null;
            popupOpenAllItem = null;
            popupDisableAllItem = null;
            popupEnableAllItem = null;
            popupResetItem = null;
            // With the list null, actionPerformed ignores events until a new popup is built.
            this.popupTypeSelectionItems = null;
            this.popupMigModuleItems = null;
            this.popupGetLastDevValuesItem = null;
        }
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        // Events arrive only from popup items; without a registered menu there is nothing to
        // match.
        if (this.popupTypeSelectionItems != null)
        {
            if (event.getSource() == this.popupEnableItem)
            {
                this.enabled = !this.enabled;
                parent.reInitialize();
            }
            else if (event.getSource() == this.popupFlipHVItem)
            {
                // Flips the current inputs and shows the result; the stored copy is not changed.
                double[] settings = readoutParameters();
                settings = this.module.flipHorizontalAndVertical(settings);
                populateSettings(settings, applyOnBorderInput.isSelected());
            }
            else if (event.getSource() == this.popupDefaultsItem)
            {
                double[] settings = readoutParameters();
                // Saves the current inputs as the defaults for this type.
                ExtensionManager.getInstance().setStreakingDefault(new Streaking(this.streakingType, settings));
            }
            else if (event.getSource() == this.popupResetItem)
            {
                // Does nothing when no default exists for the type.
                Streaking def = ExtensionManager.getInstance().getStreakingDefault(this.streakingType);
                if (def != null)
                {
                    populateSettings(def.getParameters(), def.isApplyOnBorder());
                }
            }
            else if (event.getSource() == this.popupCollapsedItem)
            {
                this.collapsed = !this.collapsed;
                parent.reInitialize();
            }
            else if (event.getSource() == this.popupEnableAllItem)
            {
                parent.enableAll();
            }
            else if (event.getSource() == this.popupDisableAllItem)
            {
                parent.disableAll();
            }
            else if (event.getSource() == this.popupCollapseAllItem)
            {
                parent.collapseAll();
            }
            else if (event.getSource() == this.popupOpenAllItem)
            {
                parent.openAll();
            }
            else if (event.getSource() == this.popupGetLastDevValuesItem)
            {
                // The module fills the stored parameter array, which is then written back into the
                // stored copy and shown in the inputs, so preDevStep sees these values.
                double[] settings = streaking.getParameters();
                this.module.populateFromComputedParameters(settings);
                streaking.setParameters(settings);
                populateSettings(settings, applyOnBorderInput.isSelected());
            }
            else
            {
                boolean processed = false;
                for (int i=0; i<this.popupTypeSelectionItems.size(); i++)
                {
                    if (event.getSource() == this.popupTypeSelectionItems.get(i))
                    {
                        processed = true;
                        // Switching type keeps the current parameter values and does not rebuild
                        // the view; cleanup makes later events from this menu no-ops.
                        this.streakingType = typeIds[i];
                        this.nameLabel.setText(typeNames[i]);
                        cleanupPopupItems();
                        break;
                    }
                }
                if (!processed)
                {
                    for (int i=0; i<this.popupMigModuleItems.size(); i++)
                    {
                        if (event.getSource() == this.popupMigModuleItems.get(i))
                        {
                            // Item i corresponds to migModules entry i. When no module is found by
                            // that name, nothing changes and the search continues.
                            String moduleName = this.migModules.get(i);
                            StreakingModule migModule =
                                    ExtensionManager.getInstance().lookupStreakingModuleByName(moduleName);
                            if (migModule != null)
                            {
                                // Both migration calls need the old type and the inputs' values,
                                // so they run before streakingType is reassigned.
                                double[] oldParams = readoutParameters();
                                int newTypeId =
                                        migModule.migrateModuleId(streakingType, oldParams);
                                this.newParameters = migModule.migrateParameters(streakingType, oldParams);
                                this.streakingType = newTypeId;
                                this.nameLabel.setText(ExtensionManager.getInstance().getStreakingTypeNameById(streakingType));
                                cleanupPopupItems();
                                // The migrated values are shown and kept in newParameters until
                                // getSettings uses them.
                                populateSettings(this.newParameters, this.applyOnBorderInput.isSelected());
                                parent.reInitialize();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

}
