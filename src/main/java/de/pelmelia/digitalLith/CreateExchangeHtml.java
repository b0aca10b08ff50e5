/*
 * Builds one static HTML page that lists shared presets grouped by category. main reads a JSON
 * array of preset descriptors from args[0] and a JSON array of category descriptions from args[1],
 * then groups the presets into one set per category and sorts the category names. It fills
 * placeholder tokens in the string templates below to make one table-of-contents entry and one
 * section per category, with each section's presets sorted by name and optional preview images.
 * The finished page is written to args[2], and any failure prints a message and exits with status
 * 1.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.json.JsonObject;
import de.pelmelia.json.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class CreateExchangeHtml {

    /**
     * String.replace substitutes every occurrence of a token, so CAT_NAME fills both the link
     * target and the link text.
     */
    private static final String catTocHtml = "<li><a href=\"#CAT_NAME\">CAT_NAME</a></li>";
    private static final String catHtml = """
            <a id="CAT_NAME"/>
            <h2>CAT_NAME</h2>
            <p>CAT_DESC</p>
            PRESETS
            """;

    /**
     * The image file names append "crop1" and "crop2" directly to the id, so an id of "warm"
     * yields samples/warm.jpg, samples/warmcrop1.jpg and samples/warmcrop2.jpg.
     */
    private static final String presetImageHtml = """
            <div width=1000px class=mainimage>
            <a href="samples/PRESET_ID.jpg"><img width=300 src="samples/PRESET_ID.jpg" alt="full demo image for PRESET_ID"/></a>
            <a href="samples/PRESET_IDcrop1.jpg"><img width=300 src="samples/PRESET_IDcrop1.jpg" alt="demo image crop 1for PRESET_ID"/></a>
            <a href="samples/PRESET_IDcrop2.jpg"><img width=300 src="samples/PRESET_IDcrop2.jpg" alt="demo image crop 2for PRESET_ID"/></a>
            </div></div>
            <div class=clear>&nbsp;</div>
            """;

    /**
     * PRESET_IMAGE_SECTION is replaced last in createPresetEntry, so the section's ids are already
     * filled in and later replacements do not touch them.
     */
    private static final String presetHtml = """
            <a id="PRESET_ID"/>
            <h3>PRESET_NAME</h3>
            <div width=1000px>
            <p><b>Author:</b> PRESET_AUTHOR</p>
            <p><b>Description:</b> PRESET_DESC</p>
            PRESET_IMAGE_SECTION<p><b>Download:</b> <a href="presets/PRESET_ID.preset">PRESET_NAME</a></p>
            <div class=clear>&nbsp;</div>
            """;

    /**
     * The page template has three tokens: DIGITAL_LITH_VERSION, CAT_TOC_LIST for the contents list
     * and CAT_LIST for the category sections.
     */
    private static final String indexHtml = """
            <!--
              ~ Copyright (c) 2024 by Alex Sample. All rights reserved
              -->
            
            <!DOCTYPE html PUBLIC "-//W3C//DTD XHTML 1.0 Strict//EN"
                    "http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd">
            <html xmlns="http://www.w3.org/1999/xhtml" lang="en" xml:lang="en">
            <head>
                <title>Digital Lith Processing Presets Exchange</title>
                <meta name="description" content="digital lith printing, simulation of the lith printing darkroom process"/>
                <style type="text/css">
                    <!--
                      /* raleway-300 - latin */
                      @font-face {
                        font-family: 'Raleway';
                        font-style: normal;
                        font-weight: 300;
                        src: local('Raleway Light'), local('Raleway-Light'),
                             url('fonts/raleway-v12-latin-300.woff2') format('woff2');
                      }
                      /* raleway-500 - latin */
                      @font-face {
                        font-family: 'Raleway';
                        font-style: normal;
                        font-weight: 500;
                        src: local('Raleway Medium'), local('Raleway-Medium'),
                             url('fonts/raleway-v12-latin-500.woff') format('woff');
                      }
                      /* raleway-700 - latin */
                      @font-face {
                        font-family: 'Raleway';
                        font-style: normal;
                        font-weight: 700;
                        src: local('Raleway Bold'), local('Raleway-Bold'),
                             url('fonts/raleway-v12-latin-700.woff') format('woff'); /* Legacy iOS */
                      }
                      body {
                        background-color: #fff;
                        font-size: 16px;
                        font-family: 'Raleway', sans-serif;
                        font-weight: 300;
                        letter-spacing: 0.5px;
                        color: #444;
                        padding: 0px;
                        margin: 20px;
                        margin-bottom: 20px;
                        margin-left: 100px;
                        text-align: justify;
                        letter-spacing: 1px;
                        max-width: 1000px;
                    }
                    pre {
                        font-size: 12px;
                        background-color: #eee;
                        width: 700;
                        padding: 10 px;
                    }
                    h1 {
                        margin-left: -80px;
                    }
                    h2 {
                        margin-left: -50px;
                    }
                    h3 {
                        margin-left: -30px;
                    }
                    .box {
                        padding: 20px;
                        background-color: #eee;
                    }
                    .note {
                        color: #f00;
                        font-weight: 700;
                    }
                    .mainimage {
                        margin: 4px 0px 0px 4px;
                    }
                    .float_right {
                        float: right;
                        margin: 4px 0px 0px 10px;
                    }
                    .float_left {
                        float: left;
                        margin: 4px 10px 0px 0px;
                    }
                    .clear {
                        clear: both;
                    }
                    -->
                </style>
            </head>
            <body>
            <h1>Digital Lith Processing - Preset Exchange</h1>
            <p>Here you can find info about all the presets available for Digital Lith version (DIGITAL_LITH_VERSION)</p>
            <h2>Contents</h2>
            <ol>
                CAT_TOC_LIST
            </ol>
            
            CAT_LIST
            
            </body>
            </html>
            
            """;

    /**
     * read category descriptions
     *
     * @param filePath path to the json file
     * @return map with category/description
     * @throws Exception
     */
    private static Map<String, String> readCategoryDescriptions(String filePath) throws Exception {
        // Joining the lines with spaces turns line breaks into spaces, so the parser gets the
        // whole file as one string.
        String rawData = String.join(" ", Files.readAllLines(Path.of(filePath)));

        Map<String, String> categories = new HashMap<>();
        JsonObject jsonObject = new JsonParser().parse(rawData);
        // The top level must be an array, and anything else raises an exception that main reports
        // before exiting.
        if (jsonObject.isArray()) {
            for (JsonObject elem : jsonObject.getElements()) {
                // "Unknown" and "N/A" are passed as the fallback values for missing attributes,
                // and HashMap.put lets a later entry with the same category overwrite an earlier
                // one.
                categories.put(elem.getStringAttribute("category", "Unknown"), elem.getStringAttribute("description", "N/A"));
            }
            return categories;
        } else {
            throw new Exception("need array of categories");
        }
    }

    /**
     * Unlike readCategoryDescriptions, this does not check for an array and simply iterates the
     * parsed object's elements, one descriptor per element.
     */
    public static List<ExchangePresetDescriptor> readExchangePresetsList(String filePath) throws Exception {
        String rawData = String.join(" ", Files.readAllLines(Path.of(filePath)));

        List<ExchangePresetDescriptor> presets = new ArrayList<>();
        JsonObject jsonObject = new JsonParser().parse(rawData);
        for (JsonObject obj : jsonObject.getElements()) {
            presets.add(ExchangePresetDescriptor.parse(obj));
        }
        return presets;
    }

    private static Map<String, Set<ExchangePresetDescriptor>> organizeByCategory(List<ExchangePresetDescriptor> exchangePresetDescriptorList) {
        Map<String, Set<ExchangePresetDescriptor>> result = new HashMap<>();
        for (ExchangePresetDescriptor e : exchangePresetDescriptorList) {
            // computeIfAbsent creates a category's set on first sight, and a HashSet keeps
            // descriptors that are equal by their equals and hashCode only once.
            result.computeIfAbsent(e.getCategory(), c -> new HashSet<>()).add(e);
        }
        return result;
    }

    private static String createTocEntries(List<String> orderedCat) {
        // Each category becomes one list item, joined with newlines in the order given, which main
        // sorts to match the section order.
        return orderedCat.stream().map(c -> catTocHtml.replace("CAT_NAME", c)).collect(Collectors.joining("\n"));
    }

    private static String createPresetImageSection(ExchangePresetDescriptor p) {
        if (p.hasPreview()) {
            // The pattern has no regex metacharacters, so every PRESET_ID in the image template is
            // substituted with the id.
            return presetImageHtml.replaceAll("PRESET_ID", p.getId());
        } else {
            // Returning an empty string makes the placeholder vanish from entries that have no
            // preview.
            return "";
        }
    }

    private static String createPresetEntry(ExchangePresetDescriptor p) {
        return presetHtml
                .replace("PRESET_NAME", p.getName())
                .replace("PRESET_AUTHOR", p.getAuthor())
                .replace("PRESET_DESC", p.getDescription())
                .replace("PRESET_ID", p.getId())
                .replace("PRESET_IMAGE_SECTION", createPresetImageSection(p));
    }

    private static String createCatEntry(String catName, String desc, Set<ExchangePresetDescriptor> presets) {
        List<ExchangePresetDescriptor> ordered = new ArrayList<>(presets);
        // String.compareTo is case-sensitive and compares code points, so "Zeta" sorts before
        // "alpha" because uppercase letters come first.
        ordered.sort((o1, o2) -> o1.getName().compareTo(o2.getName()));

        // A category that has presets but no description entry gets a null desc, which is turned
        // into an empty paragraph.
        return catHtml
                .replace("CAT_NAME", catName)
                .replace("CAT_DESC", desc == null ? "" : desc)
                .replace("PRESETS", ordered.stream().map(CreateExchangeHtml::createPresetEntry).collect(Collectors.joining("\n")));
    }

    private static String createCatEntries(List<String> orderedCatList, Map<String, String> categoryDescriptions, Map<String, Set<ExchangePresetDescriptor>> exchangePresets) {
        // The category list comes from the preset map's keys, so exchangePresets.get always finds
        // a set, while categoryDescriptions.get may return null, and described categories that
        // have no presets produce no section.
        return orderedCatList.stream().map(catName -> createCatEntry(catName, categoryDescriptions.get(catName), exchangePresets.get(catName))).collect(Collectors.joining("\n"));
    }

    public static void main(String[] args) {
        try {
            // Too few arguments raise an out-of-bounds exception, which the catch below reports
            // like any other error.
            List<ExchangePresetDescriptor> exchangePresetDescriptorList = readExchangePresetsList(args[0]);
            Map<String, String> categoryDescriptions = readCategoryDescriptions(args[1]);

            String res = indexHtml;
            Map<String, Set<ExchangePresetDescriptor>> organizedByCategory = organizeByCategory(exchangePresetDescriptorList);
            List<String> orderedCatList = new ArrayList<>(organizedByCategory.keySet());
            // Natural String order is used for both the contents list and the sections, so the two
            // appear in the same sequence.
            Collections.sort(orderedCatList);
            String catTocEntries = createTocEntries(orderedCatList);
            // Only the version token goes through replaceAll, and the contents and category tokens
            // are replaced literally.
            res = res
                    .replaceAll("DIGITAL_LITH_VERSION", DigitalLithVersion.getDigitalLithVersion())
                    .replace("CAT_TOC_LIST", catTocEntries)
                    .replace("CAT_LIST", createCatEntries(orderedCatList, categoryDescriptions, organizedByCategory));
            // Files.writeString with no options creates the file or truncates an existing one and
            // writes the text as UTF-8.
            Files.writeString(Path.of(args[2]), res);
        } catch (Exception e) {
            // Only the exception message is printed to standard output, and the nonzero exit
            // status tells the calling process that generation failed.
            System.out.println("Error creating exchange html:" + e.getMessage());
            System.exit(1);
        }
    }
}
