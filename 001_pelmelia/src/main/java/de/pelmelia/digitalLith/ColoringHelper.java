/*
 * Builds and drives the coloring section of a parameter panel. It offers keep-color and
 * black-and-white check boxes, a combo of lookup table files, a clickable gradient preview, and
 * text fields for the lookup gradient, variance and hue and saturation gradients. A single
 * ColoringDefinition holds the state: UI events change it, or replace it when a dialog is
 * confirmed or the panel is reset. populateSettings then writes it back into the controls, and the
 * gradient's lookup table is pushed to the last run's frontend and histogram. While a combo is
 * refilled or reselected, this listener is detached from it so the programmatic change does not
 * re-enter actionPerformed.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.lut.LutCreatorDialog;
import de.pelmelia.digitalLith.lut.LutDefinition;
import de.pelmelia.digitalLith.lut.LutGenerator;
import de.pelmelia.digitalLith.lut.LutGenerator.DistMethod;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ColoringHelper extends PanelHelperBase implements ActionListener, PanelHelperReset
{
	private static final boolean USE_LOOKUP_FACTOR = false;

	/**
	 * Key passed to digitalLith's isExpanded and togglePanelExpansion to remember whether this
	 * section is shown expanded.
	 */
	private static final String PANEL_NAME = "coloringPanel";

	/**
	 * Not final because the color dialog, the LUT creator dialog and handleReset replace it with a
	 * new object.
	 */
	private ColoringDefinition settings;

	private final DigitalLith digitalLith;
	private final ParameterSetPanel parent;

	// Controls for keep and/or bw only.
	private final ColorGradient colorGradient = new ColorGradient(new ParameterSet().getColoring());
	private final JCheckBox blackAndWhiteCheckBox = new JCheckBox(Util.getMessage("BLACK_AND_WHITE_ONLY_LABEL"));
	private final JCheckBox keepColorCheckBox = new JCheckBox(Util.getMessage("KEEP_COLOR_LABEL"));
	private final JComboBox<String> lookupImages = new JComboBox<String>();
	private final JComboBox<String> lookupMethods = new JComboBox<String>();
	/**
	 * Runs parallel to the lookupImages items. Index 0 is "" or the stored-table placeholder, and
	 * the rest are sorted file names with their extensions, so a combo index maps straight to a
	 * file name.
	 */
	private List<String> lookupFileNames = new ArrayList<>();
	private final JButton colorDialogButton = new JButton(Util.getMessage("COLOR_DIALOG_BUTTON"));

	private JLabel headerLabel = null;

	private final JTextField lookupGradient = makeAutoSelect(new JTextField(10));
	private final JLabel lookupLabel = new JLabel(Util.getMessage("USE_LOOKUP_LABEL"));
	private final JLabel lookupGradientLabel = new JLabel(Util.getMessage("LOOKUP_GRADIENT_LABEL"));

	/**
	 * The embedded table data and definition that choosing combo entry 0 restores after the user
	 * has picked a file entry.
	 */
	private String saveLookupTableData;
	private LutDefinition saveLookupDefinition;

	private final JCheckBox lookupHueTakeGradientCheckBox = new JCheckBox(Util.getMessage("LUT_HUE_GRADIENT_LABEL"));
	private final JCheckBox lookupSatTakeGradientCheckBox = new JCheckBox(Util.getMessage("LUT_SAT_GRADIENT_LABEL"));
	private final JTextField lookupHueGradient = makeAutoSelect(new JTextField(10));
	private final JTextField lookupSatGradient = makeAutoSelect(new JTextField(10));
	private final JTextField lookupVariance = makeAutoSelect(new JTextField(10));
	private final JLabel lookupVarianceLabel = new JLabel(Util.getMessage("LUT_VARIANCE_LABEL"));

	/**
	 * initialize must run before populateSettings, because populateSettings selects entries in
	 * combos that initialize fills.
	 */
	public ColoringHelper(DigitalLith app, ParameterSetPanel parent, ColoringDefinition coloring, boolean keepColor, boolean blackAndWhiteOnly)
	{
		this.digitalLith = app;
		this.parent = parent;
		this.settings = coloring;

		initialize();

		populateSettings(true);

		// Initialize binary check boxes.
		this.blackAndWhiteCheckBox.setSelected(blackAndWhiteOnly);
		this.keepColorCheckBox.setSelected(keepColor);
	}

	/**
	 * Captures the embedded lookup table before any combo event can clear it, fills both combos,
	 * and wires the button, the gradient click and the text and combo listeners.
	 */
	private void initialize()
	{
		this.saveLookupTableData = this.settings.getLookupTableData();
		this.saveLookupDefinition = this.settings.getLookupDefinition();

		// Setup available lookup tables and gradient methods.
		populateLookupTables();
		populateLookupMethods();

		// Setup buttons for color and mouse clicks on the gradient.
		this.colorDialogButton.addActionListener(this);
		this.colorDialogButton.setFocusable(false);
		MouseAdapter colorGradientAdapter = new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getSource() == colorGradient)
				{
					handleColoringSelection(e);
				}
			}
		};
		this.colorGradient.addMouseListener(colorGradientAdapter);

		// Simple listeners.
		this.lookupImages.addActionListener(this);
		this.lookupGradient.addActionListener(this);
		this.lookupMethods.addActionListener(this);
	}

	/**
	 * Always adds the separator and the clickable header. The control rows are added only while
	 * the section is expanded, and clicking the header toggles that state and asks the parent
	 * panel to rebuild.
	 */
	public void layout(JPanel panel)
	{
		addSeparator(panel);
		this.headerLabel = addHeader(panel, "COLORING_SETTINGS_LABEL", !digitalLith.isExpanded(PANEL_NAME), this);
		// Handle expansion.
		MouseAdapter mouseAdapter = new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getSource() == headerLabel)
				{
					// Toggle.
					digitalLith.togglePanelExpansion(PANEL_NAME);
					parent.reInitialize();
				}
			}
		};
		this.headerLabel.addMouseListener(mouseAdapter);

		if (this.digitalLith.isExpanded(PANEL_NAME))
		{
			addRow(panel, this.keepColorCheckBox, this.blackAndWhiteCheckBox);
			addRow(panel, this.lookupLabel, this.lookupImages);
			addRow(panel, this.colorDialogButton, this.colorGradient);
			addRow(panel, this.lookupGradientLabel, twoInOne(this.lookupGradient, this.lookupMethods, true));

			addRow(panel, this.lookupVarianceLabel, this.lookupVariance);

			addRow(panel, this.lookupHueTakeGradientCheckBox, this.lookupHueGradient);

			addRow(panel, this.lookupSatTakeGradientCheckBox, this.lookupSatGradient);
		}
	}

	/**
	 * Copies every value from settings into the controls. Callers pass false when the image combo
	 * should keep its current selection, for example while handling that combo's own event or when
	 * the stored name was only cleared temporarily.
	 */
	private void populateSettings(boolean includeLookup)
	{
		this.colorGradient.setColoring(this.settings);
		this.lookupGradient.setText(Util.format(this.settings.getLookupGradient()));
		this.lookupVariance.setText(Util.format(this.settings.getLookupVariance()));
		this.lookupHueGradient.setText(Util.format(this.settings.getLookupHueGradient()));
		this.lookupSatGradient.setText(Util.format(this.settings.getLookupSatGradient()));
		this.lookupHueTakeGradientCheckBox.setSelected(this.settings.isLookupHueAutoTakeGradient());
		this.lookupSatTakeGradientCheckBox.setSelected(this.settings.isLookupSatAutoTakeGradient());
		if (includeLookup)
		{
			selectLookupImage(this.settings.getLookupTableName());
		}
		selectLookupMethod(this.settings.getLookupMethod());

		enableLookupElements();
	}

	/**
	 * Reads the text fields and check boxes back into settings, passing 1 to Util.parseDouble for
	 * the gradients and 0 for variance.
	 */
	private void updateSettingsFromUI()
	{
		this.settings.setLookupGradient(Util.parseDouble(this.lookupGradient.getText(), 1));
		this.settings.setLookupHueGradient(Util.parseDouble(this.lookupHueGradient.getText(), 1));
		this.settings.setLookupSatGradient(Util.parseDouble(this.lookupSatGradient.getText(), 1));
		this.settings.setLookupVariance(Util.parseDouble(this.lookupVariance.getText(), 0));

		this.settings.setLookupHueAutoTakeGradient(this.lookupHueTakeGradientCheckBox.isSelected());
		this.settings.setLookupSatAutoTakeGradient(this.lookupSatTakeGradientCheckBox.isSelected());
	}

	/**
	 * Syncs the text fields first, so values typed but not yet confirmed with Enter are included,
	 * and hands out a copy rather than the live object.
	 */
	public ColoringDefinition getSettings()
	{
		updateSettingsFromUI();
		return this.settings.copy();
	}

	public boolean keepColor()
	{
		return this.keepColorCheckBox.isSelected();
	}

	public boolean blackAndWhiteOnly()
	{
		return this.blackAndWhiteCheckBox.isSelected();
	}

	public void cleanup()
	{
		this.colorDialogButton.removeActionListener(this);
		this.lookupImages.removeActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The color dialog starts from a definition with no lookup table, so the cleared state is
		// applied and shown before it opens.
		if (e.getSource() == this.colorDialogButton)
		{
			// Save "old" bit and clear current table if any.
			String tmp1 = this.settings.getLookupTableName();
			String tmp2 = this.settings.getLookupTableData();
			LutDefinition def = this.settings.getLookupDefinition();
			this.settings.setLookupTableName("");
			this.settings.setLookupTableData(null);
			this.settings.setLookupDefinition(null);
			populateSettings(false);
			// Update to show it was cleared.
			if (this.digitalLith.getLastRun() != null)
			{
				this.digitalLith.getLastRun().updateFrontendUI(this.colorGradient.getLookupTable(), true);
			}

			// Now do dialog.
			ColorDialog colorDialog = new ColorDialog(this.digitalLith, this.settings);
			colorDialog.setVisible(true);

			if (!colorDialog.isCancelled())
			{
				this.settings = colorDialog.getColors();

				// When the dialog returns no definition, the name and data are cleared as well, so
				// no stale file name or embedded table stays active.
				if (this.settings.getLookupDefinition() == null)
				{
					this.settings.setLookupTableName("");
					this.settings.setLookupTableData(null);
					this.settings.setLookupDefinition(null);
				}

				// Reset combos.
				this.saveLookupTableData = this.settings.getLookupTableData();
				this.saveLookupDefinition = this.settings.getLookupDefinition();
				populateLookupTables();
				populateSettings(true);
				enableLookupElements();
			}
			else
			{
				// Cancel puts back exactly the three lookup values cleared before the dialog
				// opened.
				this.settings.setLookupTableName(tmp1);
				this.settings.setLookupTableData(tmp2);
				this.settings.setLookupDefinition(def);
				populateSettings(false);
			}

			// Update to reflect changes.
			if (this.digitalLith.getLastRun() != null)
			{
				this.digitalLith.getLastRun().updateFrontendUI(this.colorGradient.getLookupTable(), true);
				this.digitalLith.updateHistogram();
			}
		}
		else if (e.getSource() == this.lookupImages || e.getSource() == this.lookupGradient || e.getSource() == this.lookupMethods)
		{
			int selectedIndex = this.lookupImages.getSelectedIndex();
			// Index 0 is the "" or "*Stored Lookup Table*" entry, which reactivates the saved
			// embedded table instead of a file.
			if (selectedIndex == 0)
			{
				// No lookup table active.
				this.settings.setLookupTableName(null);
				this.settings.setLookupTableData(this.saveLookupTableData);
				this.settings.setLookupDefinition(this.saveLookupDefinition);
				enableLookupElements();
			}
			else
			{
				// A file entry replaces the embedded table. For example, with files a.lut and
				// b.png the list is ["", "a.lut", "b.png"], so index 2 selects "b.png".
				this.settings.setLookupTableName(this.lookupFileNames.get(selectedIndex));
				this.settings.setLookupTableData(null);
				this.settings.setLookupDefinition(null);
				enableLookupElements();
			}

			// The method combo items are DistMethod names, so valueOf maps the selected text back
			// to the enum.
			this.settings.setLookupMethod(LutGenerator.DistMethod.valueOf(this.lookupMethods.getSelectedItem().toString()));
			this.settings.setLookupGradient(Util.parseDouble(this.lookupGradient.getText(), 1));
			updateSettingsFromUI();

			// Passing false leaves the image combo as the user set it while the text fields are
			// reformatted.
			populateSettings(false);

			// Update to reflect changes.
			if (this.digitalLith.getLastRun() != null)
			{
				this.digitalLith.getLastRun().updateFrontendUI(this.colorGradient.getLookupTable(), true);
				this.digitalLith.updateHistogram();
			}
		}
	}

	private void enableLookupElements()
	{
		// The lookup is empty only if the name is null or empty, the data is null or empty, and
		// the definition is null. In that case the method and gradient controls are disabled.
		boolean emptyLookup = ((this.settings.getLookupTableName() == null || this.settings.getLookupTableName().isEmpty()) && (this.settings.getLookupTableData() == null || this
				.settings.getLookupTableData().isEmpty()) && this.settings.getLookupDefinition() == null);
		this.lookupMethods.setEnabled(!emptyLookup);
		this.lookupGradient.setEnabled(!emptyLookup);
	}

	/**
	 * Each tip is set or cleared according to the current preference, so calling this again after
	 * the preference changes updates all of them.
	 */
	@Override
	public void setupToolTips()
	{
		super.setupToolTips();
		if (Preferences.getPreferences().showToolTips())
		{
			this.blackAndWhiteCheckBox.setToolTipText(Util.getMessage("BLACK_AND_WHITE_ONLY_TIP"));
			this.keepColorCheckBox.setToolTipText(Util.getMessage("KEEP_COLOR_TIP"));
			this.lookupLabel.setToolTipText(Util.getMessage("LOOKUP_TABLE_TIP"));
			this.lookupVarianceLabel.setToolTipText(Util.getMessage("LUT_VARIANCE_TIP"));
			this.lookupGradientLabel.setToolTipText(Util.getMessage("LUT_GRADIENT_TIP"));
			this.lookupHueTakeGradientCheckBox.setToolTipText(Util.getMessage("LUT_HUE_GRADIENT_TIP"));
			this.lookupSatTakeGradientCheckBox.setToolTipText(Util.getMessage("LUT_SAT_GRADIENT_TIP"));
		}
		else
		{
			this.blackAndWhiteCheckBox.setToolTipText(null);
			this.keepColorCheckBox.setToolTipText(null);
			this.lookupLabel.setToolTipText(null);
			this.lookupVarianceLabel.setToolTipText(null);
			this.lookupGradientLabel.setToolTipText(null);
			this.lookupHueTakeGradientCheckBox.setToolTipText(null);
			this.lookupSatTakeGradientCheckBox.setToolTipText(null);
		}
	}

	/**
	 * Runs when the gradient preview is clicked and opens the LUT creator. The current lookup
	 * values are kept so that cancelling restores them.
	 */
	public void handleColoringSelection(MouseEvent e)
	{
		String saveLookupName = this.settings.getLookupTableName();
		String saveLookupData = this.settings.getLookupTableData();
		LutDefinition saveLookupDef = this.settings.getLookupDefinition();

		// getSettings syncs the typed values and gives the dialog a copy, so the dialog cannot
		// change settings directly.
		LutCreatorDialog lutDialog = new LutCreatorDialog(this.digitalLith, this.getSettings());
		lutDialog.setVisible(true);
		if (!lutDialog.isCancelled())
		{
			// Save some bits.
			double savGrad = this.settings.getLookupGradient();
			DistMethod savMeth = this.settings.getLookupMethod();

			// Overwrite with new.
			this.settings = lutDialog.getColoringDefinition();

			// Restore some bits.
			this.settings.setLookupGradient(savGrad);
			this.settings.setLookupMethod(savMeth);

			// Setup before writing dialog.
			this.saveLookupTableData = null;
			this.saveLookupDefinition = this.settings.getLookupDefinition();
			Preferences.getPreferences().setFavoriteLutColors(lutDialog.getFavoriteColors());

			// Write lut file.
			if (lutDialog.isSaveLut())
			{
				// Suggests the previous table name as the file name, or "Unknown.lut" when there
				// was none.
				String filename = "Unknown.lut";
				if (saveLookupName != null && !saveLookupName.isEmpty())
				{
					filename = saveLookupName;
				}
				File current = Preferences.getPreferences().getLookupDirectory();
				File save = Util.chooseFile(this.digitalLith, Util.getMessage("SAVE_LOOKUP_DEFINITION_TITLE"), current, filename, false, false, false, "LUT");
				if (save != null)
				{
					// Adds the extension when it is missing, e.g. "sunset" becomes "sunset.lut",
					// so populateLookupTables lists the file.
					if (!save.getName().toLowerCase().endsWith(".lut"))
					{
						save = new File(save.getParentFile(), save.getName() + ".lut");
					}

					filename = save.getAbsolutePath();
					// Writes a comment line followed by the encoded definition. On success the
					// lookup name becomes the bare file name, which selectLookupImage can match in
					// the rebuilt list. On failure the error is logged and shown, and the name is
					// left unchanged.
					try (PrintWriter out = new PrintWriter(save))
					{
						out.println("# Stored LUT definition");
						out.println(this.settings.getLookupDefinition().encode().encode());
						filename = save.getName();
						this.settings.setLookupTableName(filename);
					}
					catch (Exception ex)
					{
						Util.logMessage(1, "Error writing lut file: " + filename + " -> " + ex.getMessage());
						JOptionPane.showMessageDialog(this.digitalLith, Util.getMessage("WRITING_FILE_ERROR", filename));
					}
				}
			}

			// Rebuilds the list so a newly written file appears before populateSettings(true)
			// selects it.
			populateLookupTables();
			populateSettings(true);
			enableLookupElements();
		}
		else
		{
			// Restore the "old" values.
			this.settings.setLookupTableName(saveLookupName);
			this.settings.setLookupTableData(saveLookupData);
			this.settings.setLookupDefinition(saveLookupDef);
			populateSettings(false);
		}
		// Update to reflect changes.
		if (this.digitalLith.getLastRun() != null)
		{
			this.digitalLith.getLastRun().updateFrontendUI(this.colorGradient.getLookupTable(), true);
			this.digitalLith.updateHistogram();
		}
	}

	/**
	 * Fills the combo only once. The order GIVEN, LAB, ADD, MULT must match the indices used in
	 * selectLookupMethod.
	 */
	private void populateLookupMethods()
	{
		if (this.lookupMethods.getItemCount() == 0)
		{
			this.lookupMethods.addItem(DistMethod.GIVEN.name());
			this.lookupMethods.addItem(DistMethod.LAB.name());
			this.lookupMethods.addItem(DistMethod.ADD.name());
			this.lookupMethods.addItem(DistMethod.MULT.name());
		}
	}

	/**
	 * Lists readable, non-hidden .png and .lut files from the lookup directory. A missing,
	 * unreadable or unlistable directory gives an empty list, leaving only the entry at index 0.
	 */
	private void populateLookupTables()
	{
		File lookupFolder = Preferences.getPreferences().getLookupDirectory();
		this.lookupFileNames = new ArrayList<>();
		if (lookupFolder != null && lookupFolder.isDirectory() && lookupFolder.canRead())
		{
			File[] files = lookupFolder.listFiles();
			if (files != null)
			{
				for (File cur : files)
				{
					String check = cur.getName().toLowerCase();
					if (cur.isFile() && cur.canRead() && !cur.getName().startsWith(".") && (check.endsWith(".png") || check.endsWith(".lut")))
					{
						this.lookupFileNames.add(cur.getName());
					}
				}
			}
		}

		// Removing the listeners first stops removeAllItems and addItem from firing
		// actionPerformed while the combo is half built.
		for (ActionListener curAL : this.lookupImages.getActionListeners())
		{
			this.lookupImages.removeActionListener(curAL);
		}
		this.lookupImages.removeAllItems();
		// A null comparator sorts the names in natural String order, which is case-sensitive.
		Collections.sort(this.lookupFileNames, null);
		// Entry 0 is blank when no embedded table exists. Otherwise it is a placeholder standing
		// for the stored table.
		if (this.settings.getLookupTableData() == null && this.settings.getLookupDefinition() == null)
		{
			this.lookupFileNames.add(0, "");
		}
		else
		{
			// Entry for the stored lookup table.
			this.lookupFileNames.add(0, "*Stored Lookup Table*");
		}
		for (String cur : this.lookupFileNames)
		{
			// Skip hidden files.
			if (cur.startsWith("."))
			{
				continue;
			}
			// The shown text drops the extension, so "sunset.lut" is shown as "sunset", while
			// names without a dot such as the placeholder stay unchanged.
			int idx = cur.lastIndexOf('.');
			String item = idx < 0 ? cur : cur.substring(0, idx);

			// A stem longer than 25 characters is cut to 22 and " ..." is appended, so a
			// 30-character stem is shown as 26 characters.
			if (item.length() > 25)
			{
				item = item.substring(0, 22) + " ...";
			}
			this.lookupImages.addItem(item);
		}

		this.lookupImages.addActionListener(this);
	}

	/**
	 * Matches the full file name, including its extension, against lookupFileNames. A null, empty
	 * or unmatched name selects index 0, with listeners detached so no event fires.
	 */
	private void selectLookupImage(String image)
	{
		int index = 0;
		for (ActionListener curAL : this.lookupImages.getActionListeners())
		{
			this.lookupImages.removeActionListener(curAL);
		}
		if (image != null && !image.isEmpty())
		{
			for (int i = 0; i < this.lookupFileNames.size(); i++)
			{
				if (this.lookupFileNames.get(i).equals(image))
				{
					index = i;
					break;
				}
			}
		}
		this.lookupImages.setSelectedIndex(index);
		this.lookupImages.addActionListener(this);
	}

	/**
	 * Index values follow the item order set in populateLookupMethods. The listeners are detached
	 * so that selecting does not trigger actionPerformed.
	 */
	private void selectLookupMethod(DistMethod method)
	{
		for (ActionListener curAL : this.lookupMethods.getActionListeners())
		{
			this.lookupMethods.removeActionListener(curAL);
		}
		switch (method)
		{
			case ADD:
				this.lookupMethods.setSelectedIndex(2);
				break;
			case GIVEN:
				this.lookupMethods.setSelectedIndex(0);
				break;
			case LAB:
				this.lookupMethods.setSelectedIndex(1);
				break;
			case MULT:
				this.lookupMethods.setSelectedIndex(3);
				break;
			default:
				this.lookupMethods.setSelectedIndex(0);
				break;
		}
		this.lookupMethods.addActionListener(this);
	}

	/**
	 * Replaces settings with a new default definition, refreshes every control including the image
	 * combo, and rebuilds the parent so the whole panel reflects the reset.
	 */
	@Override
	public void handleReset()
	{
		this.settings = new ColoringDefinition();
		populateSettings(true);

		// Update to reflect reset.
		if (this.digitalLith.getLastRun() != null)
		{
			this.digitalLith.getLastRun().updateFrontendUI(this.colorGradient.getLookupTable(), true);
		}

		this.parent.reInitialize();
	}

	/**
	 * Called before a development step with a shared Random. Typed values are synced first so
	 * generateVariance uses them, and the controls are then refreshed to show the generated
	 * values.
	 */
	public void preDevStep(Random rnd)
	{
		// Update with current values.
		updateSettingsFromUI();

		// Generate new variance based on them.
		this.settings.generateVariance(rnd);

		// Update ui for display.
		populateSettings(false);
	}
}
