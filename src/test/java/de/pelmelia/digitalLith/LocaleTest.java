/*
 * Switches the locale to Spanish and then French. In each, it checks one bundle text and the first
 * multi-select label of a streaking module, and it restores English at the end so that later tests
 * read English texts.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.streakingModules.StreakingModuleBlotchyArea4;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class LocaleTest {

    /**
     * Each language of the Preferences list picks its own texts, in the bundle and in the
     * streaking modules, as at the next start.
     */
    @Test
    void spanishAndFrenchCanBeChosen(@TempDir Path dir) {
        Util.initializeUtil(dir.toString());
        try {
            Util.setCurrentLocale("en");
            // The language ids come from the English bundle as one string separated by colons.
            List<String> ids = List.of(Util.getMessage("PREF_LANGUAGES_ID").split(":"));
            StreakingModuleBlotchyArea4 module = new StreakingModuleBlotchyArea4();
            int devMode = 0;
            // Finds the first development mode with multi-select labels; the module needs at least
            // one.
            while (!module.isMultiSelect(devMode)) {
                devMode++;
            }
            for (String[] language : new String[][] {{"es", "Idioma", "Sobredesarrollo"}, {"fr", "Langue", "Surdéveloppement"}}) {
                assertTrue(ids.contains(language[0]), language[0]);
                Util.setCurrentLocale(language[0]);
                assertEquals(language[1], Util.getMessage("PREF_LANGUAGE"));
                // The labels are looked up by the short locale that Util keeps after the switch.
                assertEquals(language[2], module.getMultiSelectLabels(devMode, Util.getShortLocale()).get(0));
            }
        } finally {
            Util.setCurrentLocale("en");
        }
    }
}
