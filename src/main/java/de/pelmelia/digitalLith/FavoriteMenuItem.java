/*
 * Menu item labelled with a preset's favourite name that keeps the preset id for handlers.
 */
package de.pelmelia.digitalLith;

import javax.swing.JMenuItem;

public class FavoriteMenuItem extends JMenuItem {

    private PresetId id;

    public FavoriteMenuItem(PresetId id) {
        super(id.getFavName());
        this.id = id;
    }

    public PresetId getPresetId() {
        return id;
    }
}
