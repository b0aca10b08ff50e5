/*
 * Adds rows, headers and separators to panels laid out by GridBagLayout, passing
 * GridBagConstraints so each row ends with a REMAINDER cell. Labels with tool tips are remembered
 * in a map. setupToolTips then applies or clears them according to the user preference, so it has
 * to run after the rows are added and again whenever that preference changes. Headers can show a
 * collapse arrow and a reset symbol that calls a PanelHelperReset.
 */
package de.pelmelia.digitalLith;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class PanelHelperBase {

    /**
     * Maps each titled label to its translated tool tip text; only labels added with a tool tip
     * appear here.
     */
    protected final Map<JLabel, String> toolTips = new HashMap<JLabel, String>();

    public void addRow(JPanel panel, JComponent title, JComponent field) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 1;
        gbc.weightx = 1;

        // The title cell is indented 20 pixels, and both cells get weight 1 so they share any
        // extra space.
        gbc.insets = new Insets(0, 20, 0, 0);
        panel.add(title, gbc);

        gbc.insets = new Insets(0, 0, 0, 0);
        // REMAINDER makes the field the last cell of its row, so the next add starts a new row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(field, gbc);
    }

    public void addRow(JPanel panel, String title, JComponent field) {
        addRow(panel, title, field, null);
    }

    public void addRow(JPanel panel, String title, JComponent field, String toolTip) {
        final JLabel label = new JLabel(Util.getMessage(title));
        if (toolTip != null) {
            toolTips.put(label, Util.getMessage(toolTip));
        }
        addRow(panel, label, field);
    }

    public void addRow(JPanel panel, JComponent field, boolean shift) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // The component spans the whole row, and shift gives it the same 20 pixel indent as a
        // title cell.
        if (shift) {
            gbc.insets = new Insets(0, 20, 0, 0);
        }
        panel.add(field, gbc);
    }

    public void addRow(JPanel panel, JComponent field, GridBagConstraints gbc) {
        panel.add(field, gbc);
    }

    public void addRow(JPanel panel, JComponent field) {
        addRow(panel, field, true);
    }

    public JPanel twoInOne(JComponent c1, JComponent c2, boolean grid) {
        JPanel panel = new JPanel();
        // Without grid the panel keeps JPanel's default FlowLayout, so the two components take
        // their preferred sizes instead of equal halves.
        if (grid) {
            panel.setLayout(new GridLayout(1, 2));

        }

        panel.add(c1);
        panel.add(c2);

        return panel;
    }

    public void setupToolTips() {
        final Preferences prefs = Preferences.getPreferences();
        for (final JLabel l : toolTips.keySet()) {
            if (prefs.showToolTips()) {
                l.setToolTipText(toolTips.get(l));
            } else {
                l.setToolTipText(null);
            }
        }
    }

    public JLabel addHeader(JPanel panel, String title) {
        JPanel hPanel = new JPanel();
        hPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel label = Util.getBoldLabelWithSize(Util.getMessage(title), 1);
        hPanel.add(label);
        addRow(panel, hPanel, false);

        return label;
    }
    
    public JLabel addHeader(JPanel panel, String title, boolean collapsed, PanelHelperReset callback) {
        JPanel hPanel = new JPanel();
        hPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        String labelText = Util.getMessage(title);
        // The arrow only reflects the state passed in; this method never toggles it, and reacting
        // to clicks is left to the caller through the returned label.
        if (collapsed) {
            labelText = "▶ " + labelText;
        } else {
            labelText = "▼ " + labelText;
        }
        JLabel label = Util.getBoldLabelWithSize(labelText, 1);
        hPanel.add(label);
        
        if (callback != null) {
            // Shown only when a callback is given; clicking the symbol runs handleReset.
            JLabel resetIcon = new JLabel("⟲"); // ⟲ Unicode reset symbol
            resetIcon.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getSource() == resetIcon) {
                        callback.handleReset();
                    }
                }
            });
            hPanel.add(resetIcon);
        }
        
        addRow(panel, hPanel, false);

        return label;
    }

    public JLabel addUncollapsableHeader(JPanel panel, String title) {
        JLabel label = Util.getBoldLabel(Util.getMessage(title));
        // Added straight into the grid without the wrapping FlowLayout panel that addHeader uses.
        addRow(panel, label, false);

        return label;
    }

    public void addSeparator(JPanel panel) {
        addRow(panel, new JSeparator(), false);
    }

    public JTextField makeAutoSelect(JTextField component) {
        component.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {
            }

            @Override
            public void focusGained(FocusEvent e) {
                // Selecting all text on focus lets typed input replace the current text; the same
                // field is returned so calls can be chained.
                component.selectAll();
            }
        });
        return component;
    }
}
