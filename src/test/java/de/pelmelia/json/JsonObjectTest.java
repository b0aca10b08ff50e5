package de.pelmelia.json;

import de.pelmelia.digitalLith.ExchangePresetDescriptor;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class JsonObjectTest {

    @Test
    void descriptorSurvivesEncodeAndParseOnOneLine() throws Exception {
        String text = "Say \"hi\" \\ C:\\temp\nnext line\ttab \u00e9 \u0001";
        ExchangePresetDescriptor d = new ExchangePresetDescriptor("p0042", "Warm", "Soft \"Sepia\"",
                "Ann", "ann@example.org", "summary", text, true);
        String encoded = d.encode().encode();
        assertFalse(encoded.contains("\n"), encoded);

        ExchangePresetDescriptor back = ExchangePresetDescriptor.parse(new JsonParser().parse(encoded));
        assertEquals("p0042", back.getId());
        assertEquals("Soft \"Sepia\"", back.getName());
        assertEquals(text.trim(), back.getDescription());
        assertTrue(back.hasPreview());
        // missing keys give the defaults
        ExchangePresetDescriptor empty = ExchangePresetDescriptor.parse(new JsonParser().parse("{ }"));
        assertEquals("p0000", empty.getId());
        assertEquals("Untitled", empty.getName());
        assertFalse(empty.hasPreview());
    }

    @Test
    void nestedArraysNumbersAndKinds() throws Exception {
        JsonObject o = new JsonParser().parse(
                " {\"colors\": [[0.5, -0.25, 1], [2, 3, 4]], \"mixed\": [\"a\", {\"k\": -7}],"
                + " \"big\": 1e3, \"flag\": true, \"none\": null, \"text\": \"x\"}\n");
        List<JsonObject> colors = o.getAttribute("colors").getElements();
        assertEquals(2, colors.size());
        assertEquals(-0.25, colors.get(0).getElements().get(1).getDoubleValue(0), 0);
        assertEquals(1.0, colors.get(0).getElements().get(2).getDoubleValue(0), 0);
        assertEquals(-1, colors.get(0).getElements().get(0).getIntValue(-1));
        List<JsonObject> mixed = o.getAttribute("mixed").getElements();
        assertTrue(mixed.get(0).isSimple());
        assertEquals("a", mixed.get(0).getStringValue(null));
        assertEquals(-7, mixed.get(1).getIntAttribute("k", 0));
        assertEquals(1000, o.getIntAttribute("big", 0));
        // wrong kinds and missing keys give the default
        assertEquals(5, o.getIntAttribute("text", 5));
        assertEquals("d", o.getStringAttribute("flag", "d"));
        assertEquals("d", o.getStringAttribute("none", "d"));
        assertFalse(o.getBooleanAttribute("missing", false));
        assertNull(o.getAttribute("missing"));
        assertTrue(o.getAttribute("text").getElements().isEmpty());

        JsonObject built = new JsonObject();
        built.addAttribute("n", -3);
        built.addAttribute("d", -2.5);
        built.addAttribute("n", 4);
        built.addAttribute("list", List.of("x", "y"));
        JsonObject back = new JsonParser().parse(built.encode());
        assertEquals(4, back.getIntAttribute("n", 0));
        assertEquals(4.0, back.getDoubleAttribute("n", 0), 0);
        assertEquals(-2.5, back.getDoubleAttribute("d", 0), 0);
        assertEquals(List.of("x", "y"), back.getStringArrayAttribute("list", null));
        assertEquals(3, back.size());
        assertTrue(new JsonParser().parse("[]").isArray());
        assertTrue(new JsonParser().parse("{}").isObject());
    }

    @Test
    void badInputThrows() {
        for (String bad : new String[] {"", "{", "{\"a\" 1}", "[1,]", "{\"a\":1}x", "tru", "\"open", "[1 2]", "{a:1}", "\"\\q\""}) {
            assertThrows(Exception.class, () -> new JsonParser().parse(bad), bad);
        }
    }
}
