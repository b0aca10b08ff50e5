/*
 * Lays out a component array as pairs on a GridBagLayout: even indexes go in column 0, odd indexes
 * in column 1, one pair per row, and blank rows are added until minRows is reached.
 */
package de.pelmelia.digitalLith;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TwoColumnPanel extends JPanel {


  public TwoColumnPanel(Component[] c) {
     this(c, 0);
  }

  public TwoColumnPanel(Component[] c, int minRows) {
    setLayout(new GridBagLayout());
    int row = 0;
    // A null, empty or odd-length array leaves the panel empty; three components, for example, add
    // nothing, and minRows is then ignored as well.
    if (c == null || c.length <= 0 || ((c.length % 2) != 0)) {
      return;
    }
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.weightx = 0;
    // With weightx at 0 for every cell, no column takes extra width, while weighty spreads extra
    // height across the rows.
    constraints.weighty = 0.5;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridwidth = 1;
    constraints.gridheight = 1;
    constraints.insets = new Insets(0,5,0,5);

    // Pair i takes row i: with four components, c[0] and c[1] fill row 0 and c[2] and c[3] fill
    // row 1.
    for (int i = 0; i < c.length / 2; i++) {
      constraints.gridx = 0;
      constraints.gridy = row;
      add(c[i * 2], constraints);
      constraints.gridx = 1;
      add(c[i * 2 + 1], constraints);
      row++;
    }
    // pad with empty rows up to the requested minimum
    for (int i = row; i < minRows; i++) {
      constraints.gridx = 0;
      constraints.gridy = i;
      // A single-space label gives the padding row a text height; two pairs with minRows 5 add
      // blank rows 2, 3 and 4.
      add(new JLabel(" "), constraints);
      constraints.gridx = 1;
      add(new JLabel(" "), constraints);
    }
  }
}
