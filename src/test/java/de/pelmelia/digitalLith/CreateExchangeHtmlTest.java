/*
 * Runs the exchange page generator end to end: main reads a presets file and a categories file and
 * writes one HTML page. The assertions check that categories become h2 headings with their
 * descriptions, and that presets appear under their category as links to presets/<id>.preset. They
 * also check that a sample image appears only for a preset with hasPreview and that the program
 * version appears in parentheses.
 */
package de.pelmelia.digitalLith;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class CreateExchangeHtmlTest {

    @Test
    void writesEachPresetUnderItsCategory(@TempDir Path dir) throws Exception {
        Path presets = dir.resolve("presets.json");
        Files.writeString(presets, """
                [
                 {"id": "p0001", "category": "Warm", "name": "Sepia", "author": "Ann", "description": "brown"},
                 {"id": "p0002", "category": "Cold", "name": "Blue", "author": "Bob", "description": "blue",
                  "hasPreview": true},
                 {"id": "p0003", "category": "Warm", "name": "Amber", "author": "Ann", "description": "orange"}
                ]
                """);
        Path categories = dir.resolve("categories.json");
        Files.writeString(categories, """
                [{"category": "Warm", "description": "Warm tones"},
                 {"category": "Cold", "description": "Cold tones"}]
                """);
        Path html = dir.resolve("index.html");

        CreateExchangeHtml.main(new String[] {presets.toString(), categories.toString(), html.toString()});

        String page = Files.readString(html);
        int cold = page.indexOf("<h2>Cold</h2>");
        int warm = page.indexOf("<h2>Warm</h2>");
        // Cold comes first although the categories file lists Warm first; cold must also be above
        // 0, so the page has text before the first heading.
        assertTrue(cold > 0 && warm > cold, page);
        int blue = page.indexOf("<a href=\"presets/p0002.preset\">Blue</a>");
        int amber = page.indexOf("<a href=\"presets/p0003.preset\">Amber</a>");
        int sepia = page.indexOf("<a href=\"presets/p0001.preset\">Sepia</a>");
        assertTrue(cold < blue && blue < warm, "Blue under Cold");
        // Amber comes before Sepia under Warm although the presets file lists Sepia first.
        assertTrue(warm < amber && amber < sepia, "Amber then Sepia under Warm");
        assertTrue(page.contains("Warm tones") && page.contains("samples/p0002.jpg"));
        // Only p0002 sets hasPreview, so only it gets a sample image link.
        assertFalse(page.contains("samples/p0001.jpg"));
        assertTrue(page.contains("(" + DigitalLithVersion.getDigitalLithVersion() + ")"));
    }
}
