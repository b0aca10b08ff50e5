/*
 * Builds and drives the Swing controls for uneven-development settings: pattern type and name,
 * transform, mode, strengths, pepper fogging and a list of streaking entries. The constructor
 * copies the given settings, scans the pattern directory into a map of type to sorted names,
 * creates the combo boxes and one StreakingHelper per streaking entry, then writes the settings
 * into the widgets. layout adds rows to a panel according to preferences and the expanded state,
 * and readoutSettings later rebuilds an UnevenDevelopment from the widget values and the helpers'
 * own settings. Structural changes such as adding, removing, moving or resetting streaking, or
 * toggling the header, ask the parent to rebuild the panel.
 */
package de.pelmelia.digitalLith;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class UnevenDevelopmentHelper extends PanelHelperBase implements ActionListener, PanelHelperReset {
	
	private final static String PANEL_NAME = "unevenDevelopment";
	private UnevenDevelopment settings;
	private final DigitalLith digitalLith;
	private final ParameterSetPanel parent;
	
	private JComboBox<String> patternTypeBox, patternNameBox, transformNameBox;
	private JComboBox<String> streakingTypeBox, patternNegativeBox;
	
	private final JTextField strengthInput, additionalDensityInput;
	private final JTextField pepperInput, globalStrengthInput;
	
	private JCheckBox autoContrastBox, invertBox, applyOnBorderBox;
	private JCheckBox enabledInput;
												
	/**
	 * Accepts only readable non-directory files whose extension equals "jpg" in any letter case; a
	 * file with no extension is rejected.
	 */
	static public class JpgFileFilter implements FileFilter {
		
		public boolean accept(File p) {
			if (p.isDirectory()) return false;
			else if (p.canRead()) {
				String ext = Util.getExtension(p);
				if (ext != null) return ext.equalsIgnoreCase("jpg");
			}
			return false;
		}
	
	}
	
	/**
	 * Widgets must exist before populateSettings fills them, so initialize runs first; the button
	 * fields are created by their initializers before this body runs.
	 */
	public UnevenDevelopmentHelper(DigitalLith digitalLith, ParameterSetPanel parent, UnevenDevelopment settings) {
		this.settings = settings.copy();
		this.digitalLith = digitalLith;
		this.parent = parent;
		
		strengthInput = makeAutoSelect(new DLTextField(10));
		additionalDensityInput = makeAutoSelect(new DLTextField(10));
		pepperInput = makeAutoSelect(new DLTextField(10));
		globalStrengthInput = makeAutoSelect(new DLTextField(10));
		
		// These two arrays are parallel: the streaking box shows the names, and the index chosen
		// there selects the numeric type from streakingTypes.
		streakingTypeNames = ExtensionManager.getInstance().getEnabledStreakingTypeNames();
		streakingTypes = ExtensionManager.getInstance().getEnabledStreakingTypes();
		
		initialize();
		populateSettings();
	}

	private final JButton randomizeButton = new JButton("\u21BB");
	private final JButton manageStreakingTypesButton = 
			new JButton(Util.getMessage("MANAGE_STREAKING_TYPES_BUTTON"));
	private final JButton addStreakingButton = new JButton(Util.getMessage("ADD_STREAKING_BUTTON"));
	private final JButton resetStreakingButton = new JButton(Util.getMessage("RESET_STREAKING_BUTTON"));
	/**
	 * Maps each pattern type (a subdirectory name) to its sorted pattern names; the key "" always
	 * maps to a single "" and stands for no pattern.
	 */
	private final Map<String, List<String>> patterns = new HashMap<String, List<String>>();
	/**
	 * Names of the currently selected pattern type, replaced whenever the type changes and used as
	 * the range for the randomize button.
	 */
	private String[] patternNames = null;
	private String[] patternTypes = null;
	private String[] streakingTypeNames;
	private int[] streakingTypes;
	/**
	 * Kept in the same order as the streaking entries; a helper's index is the position passed to
	 * it and used by remove and move requests.
	 */
	private List<StreakingHelper> streakingHelpers;
	/**
	 * Assigned in layout and compared by identity in the mouse listener, so clicks on any other
	 * component are ignored.
	 */
	private JLabel headerLabel = null;
	
	private final Random random = new Random(System.currentTimeMillis());
	
	private void initialize() {
		getPatterns();
		setupBoxes();
		
		streakingHelpers = new ArrayList<StreakingHelper>();
		// If any one entry cannot get a helper, all streaking is dropped from both the helper list
		// and the settings, keeping the two lists the same length.
		for (int s = 0; s < settings.getStreaking().size(); s++) {
			try {
				StreakingHelper sh = new StreakingHelper (
						this, settings.getStreaking().get(s), s);
				streakingHelpers.add(sh);
			}
			catch (Exception e) {
				Util.logMessage (2, 
						"no streaking module installed for streaking type with id = "
							+settings.getStreaking().get(s).getStreakingType());
				streakingHelpers = new ArrayList<StreakingHelper>();
				settings.setStreaking(new ArrayList<Streaking>());
				break;
			}
		}
		
		patternTypeBox.addActionListener(this);
		addStreakingButton.addActionListener(this);
		manageStreakingTypesButton.addActionListener(this);
		resetStreakingButton.addActionListener(this);
		randomizeButton.addActionListener(this);
	}
	
	@Override
	public void setupToolTips() {
		super.setupToolTips();
		if (Preferences.getPreferences().showToolTips()) {
		
			invertBox.setToolTipText(
					Util.getMessage("PATTERN_INVERT_TIP"));
			autoContrastBox.setToolTipText(
					Util.getMessage("PATTERN_AUTO_CONTRAST_TIP"));
			applyOnBorderBox.setToolTipText(
					Util.getMessage("PATTERN_APPLY_ON_BORDER_TIP"));
			enabledInput.setToolTipText(
					Util.getMessage("UNEVEN_DEV_ENABLED_TIP"));
			
		}
		else {
			invertBox.setToolTipText(null);
			autoContrastBox.setToolTipText(null);
			applyOnBorderBox.setToolTipText(null);
			enabledInput.setToolTipText(null);
		}
	}
	
	public void layout(JPanel p) {
		
		Preferences prefs = Preferences.getPreferences();
		// When collapsed, only the header and the enabled checkbox are added.
		boolean expanded = digitalLith.isExpanded(PANEL_NAME);
		
		addSeparator(p);
		headerLabel = addHeader(p, "UNEVEN_DEV_SETTINGS_LABEL",
				!expanded, this);
		// A click on the header flips the stored expansion state for this panel and rebuilds the
		// parent, which calls layout again with the new state.
		MouseAdapter a = new MouseAdapter() {
			public void mouseClicked (MouseEvent me) {
				if (me.getSource() == headerLabel) {
					digitalLith.togglePanelExpansion(PANEL_NAME);
					parent.reInitialize(false);
				}
			}
		};
		headerLabel.addMouseListener(a);
		
		addRow (p, enabledInput, new JLabel(" "));
		
		if (expanded) {
		
		if (prefs.showUnits())
			addRow(p, "PATTERN_GLOBAL_STRENGTH_UNITS", globalStrengthInput,
					"PATTERN_GLOBAL_STRENGTH_TIP");
		else
			addRow (p, "PATTERN_GLOBAL_STRENGTH", globalStrengthInput,
								"PATTERN_GLOBAL_STRENGTH_TIP");
		
		if (prefs.isShowPatternSelector()) {
			addRow (p, new JSeparator());
			addRow (p, "PATTERN_TYPE_LABEL", patternTypeBox, "PATTERN_TYPE_TIP");
			// Pattern rows follow the stored settings rather than the live combo box, which is why
			// a switch between pattern and no pattern triggers a full rebuild in actionPerformed.
			if (settings.usePattern()) {
				addRow (p, "PATTERN_NAME_LABEL", patternNameBox, "PATTERN_NAME_TIP");
				addRow (p, "PATTERN_TRANSFORM_LABEL", transformNameBox, "PATTERN_TRANSFORM_TIP");
				addRow (p, "PATTERN_MODE_LABEL", patternNegativeBox, "PATTERN_MODE_TIP");
				addRow (p, invertBox, autoContrastBox);
				addRow (p, applyOnBorderBox, randomizeButton);
				if (prefs.showUnits()) {
					addRow (p, "PATTERN_STRENGTH_LABEL_UNITS", strengthInput,
						"PATTERN_STRENGTH_TIP");
					addRow (p, "PATTERN_ADDITIONAL_DENSITY_LABEL_UNITS", additionalDensityInput,
							"PATTERN_ADDITIONAL_DENSITY_TIP");
				}
				else {
					addRow (p, "PATTERN_STRENGTH_LABEL", strengthInput,
							"PATTERN_STRENGTH_TIP");
					addRow (p, "PATTERN_ADDITIONAL_DENSITY_LABEL", additionalDensityInput,
							"PATTERN_ADDITIONAL_DENSITY_TIP");
				}	
			}
		}
		
		if (prefs.isShowPepperFogging()) {
			addRow(p, new JSeparator());
			if (prefs.showUnits())
				addRow (p, "PEPPER_LABEL_UNITS", pepperInput,
						"PEPPER_TIP");
			else
				addRow (p, "PEPPER_LABEL", pepperInput,
						"PEPPER_TIP");
		}

		if (ExtensionManager.getInstance().hasStreakingModules()) {
			addRow(p, new JSeparator());
			addRow(p, streakingTypeBox);
			addRow(p, new ButtonBar(new JButton[] {
					addStreakingButton, manageStreakingTypesButton,
					resetStreakingButton
			}));
			// Iterates by the count of settings entries but reads helpers, so the two lists are
			// expected to have the same length here.
			for (int i = 0; i < settings.getStreaking().size(); i++) {
				streakingHelpers.get(i).layout(p);
			}
		}
		}
		
	}
	
	public void reInitialize() {
		parent.reInitialize();
	}
	
	/**
	 * The id is a position in streakingHelpers and must be valid, otherwise List.remove throws.
	 */
	public void removeStreaking(int streakingHelperId) {
		streakingHelpers.get(streakingHelperId).cleanup();
		streakingHelpers.remove(streakingHelperId);
		parent.reInitialize(false);
	}
	
	/**
	 * The new helper gets the next free position, for example 3 when three helpers exist; failures
	 * while creating it are silently dropped.
	 */
	public void addStreaking(Streaking strk) {
		int pos = streakingHelpers.size();
		try {
			StreakingHelper sh = new StreakingHelper (
				this, strk, pos);
			streakingHelpers.add(sh);
						
			parent.reInitialize(false);
		}
		catch (Exception e) {}
	}
	
	public void moveStreakingUp(int streakingHelperId) {
		// Index 0 is already first, so nothing moves and no rebuild happens.
		if (streakingHelperId > 0) {

			StreakingHelper sh = streakingHelpers.get(streakingHelperId);
			streakingHelpers.remove(streakingHelperId);
			streakingHelpers.add(streakingHelperId - 1, sh);
			parent.reInitialize(false);
		}
	}
	
	public void moveStreakingDown(int streakingHelperId) {
		// The last index cannot move further down; for example, with four helpers id 3 is left
		// unchanged.
		if (streakingHelperId != streakingHelpers.size() - 1) {
			
			StreakingHelper sh = streakingHelpers.get(streakingHelperId);
			streakingHelpers.remove(streakingHelperId);
			streakingHelpers.add(streakingHelperId + 1, sh);						
			parent.reInitialize(false);
			
		}
	}
	
	private void populateSettings() {
		
		double strength = this.settings.getStrength();
		double globalStrength = this.settings.getGlobalStrength();
		double additionalDensity = this.settings.getAdditionalDensity();
		boolean invert = this.settings.isInvert();
		boolean applyPatternOnBorder = this.settings.applyPatternOnBorder();
		
		globalStrengthInput.setText(Util.format(globalStrength));
		enabledInput.setSelected(settings.isEnabled());
		
		// With no pattern in use the strength fields show "0" rather than stored values.
		if (this.settings.usePattern()) {
			strengthInput.setText(Util.format(strength));
			additionalDensityInput.setText(Util.format(additionalDensity));
		}
		else {
			strengthInput.setText("0");
			additionalDensityInput.setText("0");
		}
		
		if (this.settings.usePepper())
			pepperInput.setText(Util.format(this.settings.getPepper()));
		else
			pepperInput.setText("0");
		
		int i = 0;
		int typeIndex = 0;
		// Falls back to index 0 when the stored type is not found; patternTypes is sorted, so
		// index 0 is always "", meaning no pattern.
		for (String p:patternTypes) {
			if (p.equals(this.settings.getPatternType())) {
				typeIndex = i;
				break;
			}
			i++;
		}
		patternTypeBox.setSelectedIndex(typeIndex);
		
		i = 0;
		int nameIndex = 0;
		// With a single entry (such as the "" list for no pattern) index 0 is the only choice, so
		// the search is skipped.
		if (patternNames.length > 1) {
			for (String p:patternNames) {
				if (p.equals(this.settings.getPatternName())) {
					nameIndex = i;
					break;
				}
				i++;
			}
		}
		patternNameBox.setSelectedIndex(nameIndex);
		
		transformNameBox.setSelectedIndex(this.settings.getTransform());
		patternNegativeBox.setSelectedIndex(this.settings.getPatternMode());
		
		if (ExtensionManager.getInstance().hasStreakingModules()) {
			streakingTypeBox.setSelectedIndex(0);
		}
		autoContrastBox.setSelected(settings.isAutoContrast());
		invertBox.setSelected(invert);
		applyOnBorderBox.setSelected(applyPatternOnBorder);
		// Index 0 is the no-pattern entry, so every pattern-specific control is disabled while it
		// is selected.
		boolean pOn = (patternTypeBox.getSelectedIndex() != 0);
		randomizeButton.setEnabled(pOn);
		autoContrastBox.setEnabled(pOn);
		applyOnBorderBox.setEnabled(pOn);
		invertBox.setEnabled(pOn);
		patternNameBox.setEnabled(pOn);
		transformNameBox.setEnabled(pOn);
		strengthInput.setEnabled(pOn);
		additionalDensityInput.setEnabled(pOn);
		
	}
	
	private UnevenDevelopment readoutSettings() {
		// This default instance supplies the fallback values used when a text field does not
		// parse.
		UnevenDevelopment result = new UnevenDevelopment();
		List<Streaking> strk = new ArrayList<Streaking>();
		// Streaking is collected only while modules are installed; otherwise the result carries an
		// empty list.
		if (ExtensionManager.getInstance()
				.hasStreakingModules()) {
			for (StreakingHelper s:streakingHelpers) {
				strk.add(s.getSettings());
			}
		}
		
		double strength = Util.parseDouble(strengthInput.getText(), 
				result.getStrength());
		double additionalDensity = Util.parseDouble(additionalDensityInput.getText(), 
				result.getAdditionalDensity());
		double pepper = Util.parseDouble(pepperInput.getText(),
				result.getPepper());
		
		double globalStrength = Util.parseDouble(globalStrengthInput.getText(),
								result.getGlobalStrength());
		
		boolean invert = invertBox.isSelected();
		boolean autoContrast = autoContrastBox.isSelected();
		boolean applyPatternOnBorder = applyOnBorderBox.isSelected();
		int transform = transformNameBox.getSelectedIndex();
		String patternName = (String)patternNameBox.getSelectedItem();
		String patternType = (String)patternTypeBox.getSelectedItem();
		int patternMode = patternNegativeBox.getSelectedIndex();
		boolean enabled = enabledInput.isSelected();
		
		result = new UnevenDevelopment (
				patternType, patternName, enabled, strength,
				globalStrength, additionalDensity, transform,
				autoContrast, invert, applyPatternOnBorder,
				pepper, patternMode, strk);
		
		return result;
	}
	
	/**
	 * Replaces the stored settings with what the widgets currently show; refresh writes them back
	 * so the fields show normalized formatting.
	 */
	public UnevenDevelopment getSettings (boolean refresh) {
		settings = readoutSettings();
		if (refresh) populateSettings();
		return settings.copy();
	}
	
	private void getPatterns() {
		// The no-pattern entry is registered first so the map always has at least one type even if
		// the directory is missing or unreadable.
		List<String> noPatternNames = new ArrayList<String>();
		noPatternNames.add("");
		patterns.put("", noPatternNames);
		File dir = Preferences.getPreferences().getPatternDirectory();
		if (dir != null && dir.isDirectory() && dir.canRead()) {
			File[] files = dir.listFiles();
			// listFiles returns null on an I/O error, leaving only the no-pattern entry.
			if (files == null) return;
			for (File f:files) {
				if (f.isDirectory() && f.canRead() && !f.getName().equals(".")
						&& !f.getName().equals("..")) {
					String pName = f.getName();
					List<String> ptn = new ArrayList<String>();
					// Pattern names are jpg file names with the extension stripped, for example
					// "grain.JPG" becomes "grain".
					File[] patternFiles = f.listFiles(new JpgFileFilter());
					if (patternFiles != null) {
						for (File pF : patternFiles) {
							ptn.add(Util.stripExtension(pF.getName()));
						}
					}
					// Subdirectories without any jpg are logged and left out, so every key other
					// than "" maps to a non-empty list.
					if (!ptn.isEmpty()) {
						Collections.sort(ptn);
						patterns.put(pName, ptn);
					}
					else {
						Util.logMessage(2, "Found pattern type with no patterns: "+pName);
					}
				}
			}
		}
	}
	
	private void setupBoxes() {
		// Sorting puts "" first, because the empty string compares less than any other string,
		// making index 0 the no-pattern choice.
		List<String> keys = new ArrayList<String>(patterns.keySet());
		Collections.sort(keys);
		patternTypes = keys.toArray(new String[0]);
		patternTypeBox = new JComboBox<String>(patternTypes);
		int i = 0;
		int typeIndex = 0;
		for (String ptn:patternTypes) {
			if (ptn.equals(settings.getPatternType())) {
				typeIndex = i;
				break;
			}
			i++;
		}
		String pType = patternTypes[typeIndex];
		patternNames = patterns.get(pType).toArray(new String[0]);
		patternNameBox = new JComboBox<String>(patternNames);
	
		// Both lists come from colon-separated messages; a message "A:B:C" gives three entries,
		// and the stored transform and mode are used as indexes into them.
		String[] transformNames =
				Util.getMessage("PATTERN_TRANSFORM_NAMES").split(":");
		String[] modeNames = 
				Util.getMessage("PATTERN_MODE_NAMES").split(":");
		
		transformNameBox = new JComboBox<String>(transformNames);
		patternNegativeBox = new JComboBox<String>(modeNames);
		streakingTypeBox = new JComboBox<String>(streakingTypeNames);
		// The prototype value fixes the box width, so later name changes do not resize the layout.
		streakingTypeBox.setPrototypeDisplayValue("A very long streaking type name");
		
		autoContrastBox = new JCheckBox(Util.getMessage("PATTERN_AUTO_CONTRAST_LABEL"));
		invertBox = new JCheckBox(Util.getMessage("PATTERN_INVERT_LABEL"));
		applyOnBorderBox = new JCheckBox(Util.getMessage("PATTERN_APPLY_ON_BORDER_LABEL"));
		enabledInput = new JCheckBox(Util.getMessage("UNEVEN_DEV_ENABLED"));
	}
	
	/**
	 * Cleans up each helper first, then detaches this listener from the components it was
	 * registered on.
	 */
	public void cleanup() {
		for (StreakingHelper h : streakingHelpers) {
			h.cleanup();
		}
		patternTypeBox.removeActionListener(this);
		manageStreakingTypesButton.removeActionListener(this);
		addStreakingButton.removeActionListener(this);
		resetStreakingButton.removeActionListener(this);
		
	}

	/**
	 * The following four methods apply the same change to every helper and then rebuild the parent
	 * once.
	 */
	public void collapseAll() {
		for (StreakingHelper h:streakingHelpers) {
			h.collapse();
		}
		parent.reInitialize(false);
	}
	
	public void openAll() {
		for (StreakingHelper h:streakingHelpers) {
			h.open();
		}
		parent.reInitialize(false);
	}
	
	public void enableAll() {
		for (StreakingHelper h:streakingHelpers) {
			h.enable();
		}
		parent.reInitialize(false);
	}
	
	public void disableAll() {
		for (StreakingHelper h:streakingHelpers) {
			h.disable();
		}
		parent.reInitialize(false);
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == patternTypeBox) {
			String selectedType = (String)patternTypeBox.getSelectedItem();
			// The name list is swapped for the chosen type's list; a new model resets the
			// selection to its first entry.
			patternNames = patterns.get(selectedType).toArray(new String[0]);
			patternNameBox.setModel(new DefaultComboBoxModel<String>(patternNames));
			// A strength that parses to zero is raised to 0.1 when a real pattern is picked; text
			// that does not parse returns 0.1 and is left alone.
			if (patternTypeBox.getSelectedIndex() > 0 && Util.parseDouble(strengthInput.getText(), 0.1f) == 0)
				strengthInput.setText("0.1");
			boolean pOn = (patternTypeBox.getSelectedIndex() != 0);
			randomizeButton.setEnabled(pOn);
			autoContrastBox.setEnabled(pOn);
			applyOnBorderBox.setEnabled(pOn);
			invertBox.setEnabled(pOn);
			patternNameBox.setEnabled(pOn);
			transformNameBox.setEnabled(pOn);
			strengthInput.setEnabled(pOn);
			additionalDensityInput.setEnabled(pOn);
			// Only when pattern use turns on or off relative to the stored settings does the
			// parent rebuild, so the pattern rows can appear or disappear.
			if ((patternTypeBox.getSelectedIndex() > 0) != settings.usePattern()) 
				parent.reInitialize(); 
		}
		else if (ae.getSource() == randomizeButton) {
			// Picks an index from 0 to length-1. For example, 5 names give 0..4.
			int r  = random.nextInt(patternNames.length);
			patternNameBox.setSelectedIndex(r);
			String[] transformNames =
					Util.getMessage("PATTERN_TRANSFORM_NAMES").split(":");
			// Chooses any transform index from 0 to the number of transform names minus one.
			transformNameBox.setSelectedIndex(random.nextInt(transformNames.length));
		}
		else if (ae.getSource() == manageStreakingTypesButton)
		{
			new StreakingTypeDialog(digitalLith).setVisible(true);
			// After the dialog returns, the box and the parallel type array are reloaded together
			// so the indexes stay aligned.
			streakingTypeBox.removeAllItems();			
			streakingTypeNames = ExtensionManager.getInstance().getEnabledStreakingTypeNames();
			streakingTypes = ExtensionManager.getInstance().getEnabledStreakingTypes();
			for (String t:streakingTypeNames) {
				streakingTypeBox.addItem(t);
			}
		}
		else if (ae.getSource() == addStreakingButton) {
			
			int idx = streakingTypeBox.getSelectedIndex();
			// An empty streaking box gives index -1, so nothing is added.
			if (idx < 0) return;
			int stType = streakingTypes[idx];
			// Captures the current widget values first so edits not yet saved survive the rebuild
			// that follows.
			this.settings = readoutSettings();
			Streaking strk = ExtensionManager.getInstance()
					.getStreakingDefault(stType);
			if (strk != null) {
				// The default entry is appended both to the settings and as a new helper at the
				// end, keeping their positions in step.
				settings.getStreaking().add(strk);
				int pos = streakingHelpers.size();
				try {
					StreakingHelper sh = new StreakingHelper (
							this, strk, pos);
					streakingHelpers.add(sh);
				}
				catch (Exception e) {}
				
				parent.reInitialize(false);
			}
			else {
				Util.logMessage(1, "Error getting defaults for streaking type: " + stType);
			}
			
		}
		else if (ae.getSource() == resetStreakingButton) {
			// Only the helpers are discarded; readoutSettings builds the streaking list from the
			// helpers, so the next read yields no streaking.
			for(StreakingHelper h : streakingHelpers) {
				h.cleanup();
			}
			this.streakingHelpers = new ArrayList<StreakingHelper>();
			parent.reInitialize(false);
		}
	}

	public void preDevStep() {
		// Passes the pre-development step to each helper in list order.
		for (StreakingHelper h : streakingHelpers) h.preDevStep();
	}

	@Override
	public void handleReset() {
		// Unlike the reset button, this also replaces the whole settings object with defaults and
		// writes them into the widgets before rebuilding.
		for(StreakingHelper h : streakingHelpers) {
			h.cleanup();
		}
		this.streakingHelpers = new ArrayList<StreakingHelper>();
		this.settings = new UnevenDevelopment();
		populateSettings();
		parent.reInitialize(false);
	}

}
