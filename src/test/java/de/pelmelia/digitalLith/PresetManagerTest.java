/*
 * Renames a favorite preset. It checks that the new id is returned, that it is the only id left in
 * its category, and that it is still a favorite.
 */
package de.pelmelia.digitalLith;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class PresetManagerTest {

    @Test
    void renameLeavesOnlyTheNewNameAndKeepsTheFavorite(@TempDir Path dir) {
        Util.initializeUtil(dir.toString());
        PresetManager manager = PresetManager.getInstance();
        manager.addPreset(new Preset(new PresetId("Rename", "Old"), "", Preset.FULL_PRESET, new ParameterSet()));
        manager.addToFavorites(new PresetId("Rename", "Old"));

        // The rename menu passes a new id made from the tree selection.
        PresetId renamed = manager.renamePreset(new PresetId("Rename", "Old"), "New");

        assertEquals(new PresetId("Rename", "New"), renamed);
        assertEquals(List.of(renamed), manager.getPresetNames().stream().filter(id -> id.getCategory().equals("Rename")).toList());
        assertTrue(manager.isFavorite(renamed));
        // Removing the whole category cleans up the manager that other tests share.
        manager.removeCategory("Rename");
    }
}
