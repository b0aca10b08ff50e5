/*
 * A modal dialog lists every preset from PresetManager in a four-column table. In it the user
 * ticks favorites, marks presets for removal, assigns categories through a right-click popup and
 * exports selected presets to a file. All edits stay in FavoritesTableModel until OK copies the
 * favorite, removed and changed-category results into fields and hides the dialog. Cancel or
 * closing the window leaves canceled true. Because the dialog is modal, setVisible(true) blocks,
 * and callers then check getCanceled before reading the three result getters.
 */
package de.pelmelia.digitalLith;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

public class PresetsDialog extends JDialog implements ActionListener {
    
    private final JButton okButton = new JButton(Util.getMessage("OK_BUTTON"));
    private final JButton cancelButton = new JButton(Util.getMessage("CANCEL_BUTTON"));
    private final JButton exportButton = new JButton(Util.getMessage("EXPORT_BUTTON"));
    /**
     * Holds every edit while the dialog is open; the result fields below are only filled from it
     * when OK is pressed.
     */
    private FavoritesTableModel tableModel;
    
    /**
     * Result lists stay empty until OK replaces them with lists built from the table model.
     */
    private List<PresetId> favoritePresets = new ArrayList<>();
    private List<PresetId> removedPresets = new ArrayList<>();
    private Map<PresetId, String> updatedCategories = new HashMap<>();
    
    /**
     * Starts true so any way of hiding the dialog other than OK, including the window's close
     * button, reports a cancel.
     */
    private boolean canceled = true;
    
    private JPopupMenu categoryPopup;
    /**
     * Holds one item per known category plus any created in this dialog; the last branch of
     * actionPerformed searches it to find which category was picked.
     */
    private List<JMenuItem> categoryItems;
    private JMenuItem newCategory;
    
    private JTable table;
    private DigitalLith digitalLith;
    
    /**
     * Column-oriented model: parallel lists indexed by row, all filled to the same length in the
     * constructor, so index i of each list describes the same preset. Columns are 0 name, 1
     * favorite, 2 removed, 3 category.
     */
    public static class FavoritesTableModel extends AbstractTableModel {
        
        public final List<PresetId> presetIds = new ArrayList<>();
        public final List<String> presetNames = new ArrayList<>();
        public final List<Boolean> enabled = new ArrayList<>();
        public final List<Boolean> removed = new ArrayList<>();
        public final List<String> category = new ArrayList<>();
        /**
         * Snapshot of the loaded categories, compared with category to find the rows the user
         * changed.
         */
        public final List<String> origCategory = new ArrayList<>();
        
        public FavoritesTableModel() {
            for (final PresetId presetName : PresetManager.getInstance().getPresetNames()) {
                presetIds.add(presetName);
                presetNames.add(presetName.getName());
                enabled.add(PresetManager.getInstance().isFavorite(presetName));
                removed.add(false);
                category.add(presetName.getCategory());
            }
            // Copied after the loop so origCategory starts equal to category row for row.
            origCategory.addAll(category);
        }
        
        public List<PresetId> getAllPresetNames() {
            return presetIds;
        }
        
        /**
         * A preset counts as a favorite only when ticked and not also marked removed; a row with
         * both ticks is reported only by getRemovedPresets.
         */
        public List<PresetId> getFavoritePresets() {
            List<PresetId> result = new ArrayList<>();
            for (int i = 0; i < presetNames.size(); i++) {
                if (enabled.get(i) && (!removed.get(i))) {
                    result.add(presetIds.get(i));
                }
            }
            return result;
        }
        
        /**
         * Only rows whose category text differs from the loaded one are returned, so setting a
         * category back to its original value drops it from the result.
         */
        public Map<PresetId, String
                
                > getChangedCategories() {
            HashMap<PresetId, String> result = new HashMap<>();
            for (int i = 0; i < presetNames.size(); i++) {
                if (!category.get(i).equals(origCategory.get(i))) {
                    result.put(presetIds.get(i), category.get(i));
                }
            }
            return result;
        }
        
        public List<PresetId> getRemovedPresets() {
            List<PresetId> result = new ArrayList<>();
            for (int i = 0; i < presetNames.size(); i++) {
                if (removed.get(i)) {
                    result.add(presetIds.get(i));
                }
            }
            return result;
        }
        
        @Override
        public String getColumnName(int column) {
            String colName;
            switch (column) {
                case 0 -> colName = Util.getMessage("PRESET_NAME_LABEL");
                case 1 -> colName = Util.getMessage("IS_FAVORITE_LABEL");
                case 2 -> colName = Util.getMessage("IS_REMOVED_LABEL");
                case 3 -> colName = Util.getMessage("CATEGORY_LABEL");
                default -> colName = super.getColumnName(column);
            }
            return colName;
        }

        /**
         * Only the two checkbox columns can be edited in the table; the category column changes
         * only through the popup menu, which calls setValueAt directly.
         */
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            boolean editable;
            switch (columnIndex) {
                case 0:
                case 3:
                    editable = false;
                    break;
                case 1:
                case 2:
                    editable = true;
                    break;
                default:
                    editable = super.isCellEditable(rowIndex, columnIndex);
                    break;
            }
            return editable;
        }
        
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case 3 -> category.set(rowIndex, aValue.toString());
                case 1 -> enabled.set(rowIndex, (Boolean)aValue);
                case 2 -> removed.set(rowIndex, (Boolean)aValue);
                default -> super.setValueAt(aValue, rowIndex, columnIndex);
            }
            // Notifies the table so the changed cell repaints, including for category changes made
            // from the popup.
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        @Override
        public int getRowCount() {
            return presetNames.size();
        }

        @Override
        public int getColumnCount() {
            return 4;
        }
        
        /**
         * Reporting Boolean for columns 1 and 2 makes JTable render and edit them as checkboxes.
         */
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            Class<?> colClass = Object.class;
            switch (columnIndex) {
                case 0,3 -> colClass = String.class;
                case 1,2 -> colClass = Boolean.class;
                default -> colClass = super.getColumnClass(columnIndex);
            }
            return colClass;
        }
        
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Object value;
            switch (columnIndex) {
                case 0 -> value = presetNames.get(rowIndex);
                case 1 -> value = enabled.get(rowIndex);
                case 2 -> value = removed.get(rowIndex);
                case 3 -> value = category.get(rowIndex);
                default -> value = Util.getMessage("STREAKING_DIALOG_HAS_DEFAULTS_LABEL");
            }
            return value;
        }
    }
    
    public PresetsDialog(DigitalLith dl) {
        super(dl, Util.getMessage("MANAGE_PRESETS_TITLE"), true);
        initialize(dl);
    }
    
    private void initialize(DigitalLith dl) {
        this.digitalLith = dl;
        tableModel = new FavoritesTableModel();
        table = new JTable(tableModel);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(exportButton);
        buttonPanel.add(cancelButton);
        
        setLayout(new BorderLayout());
        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);
        tablePanel.setBorder(new EmptyBorder(20, 20, 20, 20));
        add(buttonPanel, BorderLayout.PAGE_END);
        add(tablePanel, BorderLayout.CENTER);
        
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        exportButton.addActionListener(this);
        
        setPreferredSize(new Dimension(700, 500));
        categoryPopup = getCategoryPopup();
        // The popup is attached to the whole table; its actions apply to the table's selected row.
        table.setComponentPopupMenu(categoryPopup);
        pack();
        // The null check lets the dialog be built without an owner window, in which case it keeps
        // the default position.
        if (dl != null) {
            setLocationRelativeTo(dl);
        }
    }
    
    /**
     * One listener serves the three buttons and every popup item, dispatched by event source;
     * anything not matched by the first four branches is treated as a category item.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            // Results are read from the model only here, so a cancelled dialog discards the edits.
            favoritePresets = tableModel.getFavoritePresets();
            removedPresets = tableModel.getRemovedPresets();
            updatedCategories = tableModel.getChangedCategories();
            canceled = false;
            setVisible(false);
        } else if (e.getSource() == cancelButton) {
            canceled = true;
            setVisible(false);
        } else if (e.getSource() == newCategory) {
            if (table.getSelectedRow() < 0) {
                JOptionPane.showMessageDialog(this, Util.getMessage("NEED_SELECTED_ROW_MESSAGE"),
                        Util.getMessage("NEED_SELECTED_ROW_TITLE"), JOptionPane.INFORMATION_MESSAGE);
            } else {
                String newName = JOptionPane.showInputDialog(this, Util.getMessage("NEW_CATEGORY_MESSAGE"),
                        Util.getMessage("NEW_CATEGORY_TITLE"), JOptionPane.QUESTION_MESSAGE);
                // null means the input dialog was cancelled; an empty string is accepted as a
                // category name.
                if (newName != null) {
                    tableModel.setValueAt(newName, table.getSelectedRow(), 3);
                    boolean exists = false;
                    // Compares the typed name with existing item texts so a name already in the
                    // popup is not added twice, while the row above still receives it.
                    for (JMenuItem item : categoryItems) {
                        if (newName.equals(item.getText())) {
                            exists = true;
                            break;
                        }
                    }
                    // new categories are also offered in the popup from now on
                    if (!exists) {
                        JMenuItem item = new JMenuItem(newName);
                        item.addActionListener(this);
                        categoryItems.add(item);
                        categoryPopup.add(item);
                    }
                }
            }
        } else if (e.getSource() == exportButton) {
            // All selected rows go into one export file; each selected row index is used directly
            // as an index into the model's preset list.
            int[] selectedRows = table.getSelectedRows();
            if (selectedRows != null && selectedRows.length != 0) {
                // Suggested name for the chooser; the error message and log also use this name.
                String fileName = "Unknown.presets";
                File file = Util.chooseFile(digitalLith, Util.getMessage("EXPORT_PRESET_MESSAGE"),
                        digitalLith.importDirectory, fileName, false, false, false);
                if (file != null) {
                    try {
                        List<PresetId> allPresets = tableModel.getAllPresetNames();
                        List<PresetId> exportList = new ArrayList<>();
                        for (int row : selectedRows) {
                            exportList.add(allPresets.get(row));
                        }
                        // The chosen folder is remembered in importDirectory so the next chooser
                        // starts there, even if the export then fails.
                        digitalLith.importDirectory = file.getParentFile();
                        PresetManager.getInstance().exportPresets(exportList, file);
                    } catch (Exception ex) {
                        digitalLith.addLogMessage(1, "Error writing export file: " + fileName + " -> " + ex.getMessage());
                        JOptionPane.showMessageDialog(this, Util.getMessage("WRITING_FILE_ERROR", fileName));
                    }
                }
            } else {
                JOptionPane.showMessageDialog(this, Util.getMessage("NEED_SELECTED_ROW_MESSAGE"),
                        Util.getMessage("NEED_SELECTED_ROW_TITLE"), JOptionPane.INFORMATION_MESSAGE);
            }
        } else {
            // A category item was chosen, and its text goes into the category column of the
            // selected row.
            for (JMenuItem item : categoryItems) {
                if (e.getSource() == item) {
                    if (table.getSelectedRow() < 0) {
                        JOptionPane.showMessageDialog(this, Util.getMessage("NEED_SELECTED_ROW_MESSAGE"),
                                Util.getMessage("NEED_SELECTED_ROW_TITLE"), JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    tableModel.setValueAt(item.getText(), table.getSelectedRow(), 3);
                }
            }
        }
    }
    
    /**
     * Builds one item per category name from PresetManager, followed by the new-category entry,
     * and resets categoryItems. Items created later in actionPerformed are appended after the
     * new-category entry.
     */
    private JPopupMenu getCategoryPopup() {
        JPopupMenu menu = new JPopupMenu();
        categoryItems = new ArrayList<>();
        for (String categoryName : PresetManager.getInstance().getPresetCategoryNames()) {
            JMenuItem item = new JMenuItem(categoryName);
            item.addActionListener(this);
            categoryItems.add(item);
            menu.add(item);
        }
        newCategory = new JMenuItem(Util.getMessage("ADD_NEW_PRESET_CATEGORY"));
        menu.add(newCategory);
        newCategory.addActionListener(this);
        return menu;
    }
    
    public boolean getCanceled() {
        return canceled;
    }
    
    public List<PresetId> getFavoritePresets() {
        return favoritePresets;
    }
    
    public List<PresetId> getRemovedPresets() {
        return removedPresets;
    }
    
    public Map<PresetId, String> getUpdatedCategories() {
        return updatedCategories;
    }
}
