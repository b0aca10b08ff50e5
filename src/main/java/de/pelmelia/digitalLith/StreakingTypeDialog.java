/*
 * A modal dialog lists every streaking type whose id is above 1 in a four-column table, where the
 * user can switch each type on or off and mark its stored defaults for reset. The table model
 * copies each type's config from ExtensionManager into new StreakingTypeConfig objects when it is
 * built, so edits touch only those copies. Toggling "enabled" writes straight into the copy, while
 * the reset column only records a flag in a parallel list. OK applies the reset flags by setting
 * defaults to null and then hands every copy back through setStreakingConfig; Cancel just hides
 * the dialog and drops the edits.
 */
package de.pelmelia.digitalLith;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

public class StreakingTypeDialog extends JDialog implements ActionListener {

  private final JButton okButton;
  private final JButton cancelButton;
  private StreakingTypeTableModel tableModel;

  public StreakingTypeDialog(JFrame owner) {
    // The third argument makes the dialog modal, so it blocks input to its owner while it is
    // shown.
    super(owner, Util.getMessage("STREAKING_DIALOG_TITLE"), true);
    okButton = new JButton(Util.getMessage("OK_BUTTON"));
    cancelButton = new JButton(Util.getMessage("CANCEL_BUTTON"));
    initialize(owner);
  }

  private void initialize(JFrame owner) {
    // The model is built only here, once per dialog instance, so it shows ExtensionManager's state
    // at construction time and not at each later showing.
    tableModel = new StreakingTypeTableModel();
    JTable streakingTypeTable = new JTable(tableModel);
    // Only the last column absorbs changes in table width.
    streakingTypeTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    setLayout(new BorderLayout());
    JPanel tablePanel = new JPanel();
    tablePanel.setLayout(new BorderLayout());
    tablePanel.add(new JScrollPane(streakingTypeTable), BorderLayout.CENTER);
    tablePanel.setBorder(new EmptyBorder(20,20,20,20));
    add(buttonPanel, BorderLayout.PAGE_END);
    add(tablePanel, BorderLayout.CENTER);
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    setPreferredSize(new Dimension(700, 500));
    pack();
    // A null owner is accepted; the dialog then keeps its default position.
    if (owner != null) {
      setLocationRelativeTo(owner);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == okButton) {
      // Every row is written back, changed or not; a row marked for reset has its defaults nulled
      // first, so the cleared state is what reaches the manager.
      for (int i = 0; i < tableModel.streakingConfig.size(); i++) {
        StreakingTypeConfig c = tableModel.streakingConfig.get(i);
        if (tableModel.clear.get(i)) {
          c.setDefaults(null);
        }
        ExtensionManager.getInstance().setStreakingConfig(c);
      }
      // The dialog is hidden rather than disposed.
      setVisible(false);
      return;
    }

    if (e.getSource() == cancelButton) {
      setVisible(false);
      return;
    }
  }


  /**
   * Keeps four lists that are indexed by row and filled together in the constructor, so index i in
   * each list refers to the same streaking type.
   */
  public static class StreakingTypeTableModel extends AbstractTableModel {

    public final List<StreakingTypeConfig> streakingConfig;
    public final List<String> typeNames;
    public final List<Boolean> enabled;
    public final List<Boolean> clear;

    public StreakingTypeTableModel() {
      streakingConfig = new ArrayList<>();
      typeNames = new ArrayList<>();
      enabled = new ArrayList<>();
      clear = new ArrayList<>();
      for (StreakingType t : ExtensionManager.getInstance().getStreakingTypes()) {
        int typeId = t.getTypeId();
        // Types with id 0 or 1 never become rows, so they are never written back by the OK
        // handler.
        if (typeId > 1) {
          typeNames.add(t.getTypeName());
          StreakingTypeConfig config = ExtensionManager.getInstance().getStreakingConfig(typeId);
          // A fresh config object is stored, so enabled edits stay out of the manager until OK is
          // pressed.
          streakingConfig.add(new StreakingTypeConfig(typeId, config.isEnabled(), config.getDefaults()));
          clear.add(false);
          enabled.add(config.isEnabled());
        }
      }
    }

    @Override
    public String getColumnName(int column) {
      String result;
      switch (column) {
        case 0:
          result = Util.getMessage("STREAKING_DIALOG_TYPE_LABEL");
          break;
        case 1:
          result = Util.getMessage("STREAKING_DIALOG_ENABLED_LABEL");
          break;
        case 2:
          result = Util.getMessage("STREAKING_DIALOG_RESET_LABEL");
          break;
        case 3:
          result = "";
          break;
        default:
          result = super.getColumnName(column);
      }
      return result;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      boolean result;
      switch (columnIndex) {
        case 0:
        case 3:
          result = false;
          break;

        case 1:
          result = true;
          break;

        case 2:
          // The reset checkbox can be edited only when the row actually has defaults to clear.
          result = streakingConfig.get(rowIndex).getDefaults() != null;
          break;

        default:
          result = super.isCellEditable(rowIndex, columnIndex);

      }
      return result;

    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      // The cast holds because only columns 1 and 2 are editable, and getColumnClass reports
      // Boolean for both.
      Boolean value = (Boolean) aValue;
      switch (columnIndex) {
        case 1:
          // The config copy and the displayed list are updated together so the checkbox and the
          // saved value cannot drift apart.
          streakingConfig.get(rowIndex).setEnabled(value);
          enabled.set(rowIndex, value);
          break;
        case 2:
          // This only records the choice; the defaults are removed only when OK is pressed.
          clear.set(rowIndex, value);
          break;
        default:
          super.setValueAt(aValue, rowIndex, columnIndex);
      }


    }

    @Override
    public int getRowCount() {
      return typeNames.size();
    }

    @Override
    public int getColumnCount() {
      return 4;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
      Class<?> result;
      switch (columnIndex) {
        case 0:
        case 3:
          result = String.class;
          break;

        case 1:
        case 2:
          result = Boolean.class;
          break;

        default:
          result = super.getColumnClass(columnIndex);

      }
      return result;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      Object result;
      switch (columnIndex) {
        case 0:
          result = typeNames.get(rowIndex);
          break;
        case 1:
          result = enabled.get(rowIndex);
          break;
        case 2:
          result = clear.get(rowIndex);
          break;
        default:
          // Column 3 falls through to this branch and shows a label only when the row has
          // defaults, otherwise an empty cell.
          if (streakingConfig.get(rowIndex).getDefaults() == null) {
            result = "";
          } else {
            result = Util.getMessage("STREAKING_DIALOG_HAS_DEFAULTS_LABEL");
          }
      }
      return result;
    }
  }

}
