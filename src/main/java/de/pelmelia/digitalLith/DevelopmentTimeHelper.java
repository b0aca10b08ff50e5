package de.pelmelia.digitalLith;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Builds the development time field and the process time counter at the top of the parameter
 * panel. The counter shows the rounds of the last run and is updated by the frame while a test
 * runs.
 */
public class DevelopmentTimeHelper extends PanelHelperBase implements ActionListener {

    private final ParameterSetPanel parent;
    /**
     * The value the panel was built with; text that cannot be parsed falls back to it.
     */
    private final int developmentTime;
    private final JTextField developmentTimeInput = makeAutoSelect(new DLTextField(10));
    private final JLabel developmentTimeCounter = new JLabel();

    public DevelopmentTimeHelper(ParameterSetPanel parent, int developmentTime, int roundsNeeded) {
        this.parent = parent;
        this.developmentTime = developmentTime;
        developmentTimeInput.setText(Util.format(developmentTime));
        developmentTimeInput.addActionListener(this);
        developmentTimeCounter.setText("" + roundsNeeded);
    }

    public void layout(JPanel panel) {
        addRow(panel, "DEVELOPMENT_TIME_LABEL", developmentTimeInput, "DEVELOPMENT_TIME_TIP");
        addRow(panel, "COUNTER_LABEL", developmentTimeCounter);
    }

    /**
     * The label tip is handled by the base class; the field gets the same tip.
     */
    @Override
    public void setupToolTips() {
        super.setupToolTips();
        if (Preferences.getPreferences().showToolTips()) {
            developmentTimeInput.setToolTipText(Util.getMessage("DEVELOPMENT_TIME_TIP"));
        } else {
            developmentTimeInput.setToolTipText(null);
        }
    }

    public JLabel getDevelopmentTimeCounter() {
        return developmentTimeCounter;
    }

    /**
     * Reads the development time from the field. Zero and negative values are valid, see the
     * DEVELOPMENT_TIME_TIP message.
     */
    public int getSettings() {
        return Util.parseInt(developmentTimeInput.getText(), developmentTime);
    }

    public void cleanup() {
        developmentTimeInput.removeActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Pressing Enter in the field runs development only when the preference allows it.
        if (e.getSource() == developmentTimeInput && Preferences.getPreferences().autoRunDevelopmentOnInput()) {
            parent.runDevelopment(Preferences.getPreferences().useSecondPreviewSize() && Preferences.getPreferences().isEnableNoUpdateSwitch());
            developmentTimeInput.selectAll();
        }
    }
}
