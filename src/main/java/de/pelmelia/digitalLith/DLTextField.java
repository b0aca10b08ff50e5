package de.pelmelia.digitalLith;

import java.awt.Dimension;

import javax.swing.JTextField;

/**
 * Text field of the parameter panels. The panels use GridBagLayout, which shrinks a component to
 * its minimum size as soon as the preferred sizes of a row do not fit. A plain JTextField then
 * collapses to a few pixels, so this one keeps its preferred size as the minimum.
 */
public class DLTextField extends JTextField {

    public DLTextField(int columns) {
        super(columns);
    }

    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }
}
