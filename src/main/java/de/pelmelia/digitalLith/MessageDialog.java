/*
 * Shows a modal dialog with a message and one button per choice. A click records that button's
 * index and hides the dialog, which releases the blocking setVisible call so the caller can read
 * the index.
 */
package de.pelmelia.digitalLith;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MessageDialog extends JDialog implements ActionListener {

    private List<JButton> buttons = new ArrayList<>();
    /**
     * Index of the clicked button in choice order; stays -1 if the dialog is closed without a
     * button.
     */
    private int clickedButton = -1;

    public MessageDialog(Frame owner, String message, String title, String... choices) {
        super(owner, title, true);

        // Wrapping in html makes JLabel render the message as HTML, so any markup in message is
        // interpreted.
        JLabel label = new JLabel("<html>" + message + "</html>");
        label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        for (String choice : choices) {
            JButton button = new JButton(choice);
            buttons.add(button);
            button.addActionListener(this);
            buttonPanel.add(button);
        }

        setLayout(new BorderLayout());
        add(label, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    public int getSelectedOption() {
        return clickedButton;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        for (int i = 0; i < buttons.size(); i++) {
            if (e.getSource() == buttons.get(i)) {
                clickedButton = i;
                setVisible(false);
                break;
            }
        }
    }

    public static void showMessageDialog(Frame owner, String message, String title, String... choices) {
        MessageDialog dialog = new MessageDialog(owner, message, title, choices);
        dialog.pack();
        // Returns once the modal dialog is hidden; the chosen index is not passed back.
        dialog.setVisible(true);
    }
}
