/*
 * Lets the user choose which category imported presets go into: keep the imported category, use
 * Default, pick an existing category from a combo box, or type a new name. The four radio buttons
 * share one ButtonGroup, so at most one is selected, and the import option starts selected.
 * getPresetCategoryName turns that choice into a category name.
 */
package de.pelmelia.digitalLith;

import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class PresetCategorySelection extends JPanel {
	private final JRadioButton importCategoryButton = new JRadioButton(Util.getMessage("USE_IMPORT_CATEGORY_BUTTON"));
	private final JRadioButton defaultCategoryButton = new JRadioButton(Util.getMessage("USE_DEFAULT_CATEGORY_BUTTON"));
	private final JRadioButton selectedCategoryButton = new JRadioButton(Util.getMessage("USE SELECTED_CATEGORY_BUTTON"));
	private final JRadioButton newCategoryButton = new JRadioButton(Util.getMessage("USE_NEW_CATEGORY_BUTTON"));
	private final JComboBox<String> categoriesBox = new JComboBox<>();
	private final JTextField newCategoryName = new JTextField(20);

	public PresetCategorySelection() {
		super();
		initialize();
	}
	
	
	private void initialize() {
        PanelHelperBase helper = new PanelHelperBase();
        setLayout(new GridBagLayout());
        // Categories are read once at construction; categories added later do not appear in the
        // box.
        List<String> cats = PresetManager.getInstance().getPresetCategoryNames();
        for (String name: cats) 
	        categoriesBox.addItem(name);

        ButtonGroup group = new ButtonGroup();
        group.add(importCategoryButton);
		group.add(defaultCategoryButton);
		group.add(selectedCategoryButton);
        group.add(newCategoryButton);
        // The import option is preselected even though its row is shown second.
        importCategoryButton.setSelected(true);
        
        helper.addUncollapsableHeader(this, "IMPORT_CATEGORY_SELECTION_TITLE");
        helper.addRow(this, helper.twoInOne(defaultCategoryButton, new JLabel(), true));
        helper.addRow(this, helper.twoInOne(importCategoryButton, new JLabel(), true));
        helper.addRow(this, helper.twoInOne(selectedCategoryButton, categoriesBox, true));
        helper.addRow(this, helper.twoInOne(newCategoryButton, newCategoryName, true));
	}

	public boolean isDefaultCategorySelected() {
		return defaultCategoryButton.isSelected();
	}

	public boolean isImportCategorySelected() {
		return importCategoryButton.isSelected();
	}


	public boolean isSelectedCategorySelected() {
		return selectedCategoryButton.isSelected();
	}

	public boolean isNewCategorySelected() {
		return newCategoryButton.isSelected();
	}

	public String getPresetCategoryName() {
		// Default and a blank new name both give the Default category, a typed name is trimmed
		// (for example "  Portraits " becomes "Portraits"), and the import option yields null.
		if (defaultCategoryButton.isSelected()) {
			return Preset.DEFAULT_CATEGORY;
		} else if (selectedCategoryButton.isSelected()) {
			// Returns the item at the combo box's selected index.
			return categoriesBox.getItemAt(categoriesBox.getSelectedIndex());
		} else if (newCategoryButton.isSelected()) {
			String name = newCategoryName.getText().trim();
			if (name.isEmpty())
				return Preset.DEFAULT_CATEGORY;
			else
				return name;
		} else 
			return null;
	}
	
}
