/*
 * Builds a modal dialog from an optional content component, an optional message line and a row of
 * caller-named buttons, then packs it and centres it on the parent. A button click stores that
 * button's index and hides the dialog. After the blocking setVisible(true) returns, the caller
 * reads the choice with getSelectedOption. showMessageDialog is the single-button shortcut.
 */
package de.pelmelia.digitalLith;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

//                   MyOptionPane
public class MyOptionPane extends JDialog implements ActionListener {

    private Frame parentFrame;
    /**
     * Zero-based index of the clicked button, or -1 while none has been clicked, including when
     * the window is closed some other way.
     */
    private int selectedOption;    
    private List<JButton> optionButtons = new ArrayList<>();

    //#########################################################################################################
    //                          MyOptionPane
    // jpane: optional content component, message: optional text shown above it
    // buttonsText: enth. Aufschriften der Buttons
    // buttonNr: 0,1,...
    public MyOptionPane(Frame parentFrame, String title, JComponent jpane, String message, String... buttonsText) {
        // Modal, so setVisible(true) blocks the caller until actionPerformed hides the dialog.
        super(parentFrame, title, true);
        this.parentFrame = parentFrame;
        this.selectedOption = -1;

        // add self-defined buttons by reference
        JPanel buttonPanel = new JPanel();  // panel for buttons
        buttonPanel.setLayout(new FlowLayout());
        
        for (String buttonText : buttonsText) {
            JButton button = new JButton(buttonText);
            button.addActionListener(this);
            optionButtons.add(button);
            buttonPanel.add(button);
        }

        setLayout(new BorderLayout());

        // Content goes in the centre and the message above it; with both null, only the button row
        // is shown.
        if (jpane != null) {
            add(jpane, BorderLayout.CENTER);
        }

        if (message != null) {
            add(new JLabel(message), BorderLayout.NORTH);
        }
        add(buttonPanel, BorderLayout.SOUTH);   // add buttons to pane
        // Packing first gives the dialog its final size, which setLocationRelativeTo needs to
        // centre it correctly.
        pack();

        if (parentFrame != null) {
            setLocationRelativeTo(parentFrame);
        }
    }
    //#########################################################################################################
    //                      actionPerformed
    // called when one of the option buttons is clicked
    @Override
    public void actionPerformed(ActionEvent e) {
        for (int i = 0; i < optionButtons.size(); i++) {
            if (e.getSource() == optionButtons.get(i)) {
                selectedOption = i; // set number of button clicked, 0..
                this.setVisible(false); // let optionPane disappear
                break;
            }
        }
    }

    //#########################################################################################################
    //                    getSelectedOption
    // return selected button number
    public int getSelectedOption() {
        return selectedOption;
    }

    //#########################################################################################################
    //                          showMessageDialog

    public static void showMessageDialog(Frame parentFrame, String message) {
        // Titled Warning with one OK button, so the only possible result is 0 or -1, and it is
        // discarded.
        MyOptionPane pane = new MyOptionPane(parentFrame, "Warning", null, message, "OK");
        pane.setVisible(true);
     }
}
