/*
 * Callback run when the reset symbol in a PanelHelperBase header is clicked.
 */
package de.pelmelia.digitalLith;

public interface PanelHelperReset {

    void handleReset();
}
