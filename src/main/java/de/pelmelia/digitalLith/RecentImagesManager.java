/*
 * Keeps one shared, most-recent-first list of image paths, plus optional ParameterSet settings for
 * paths that are in that list. addPath moves or inserts a path at the front and trims the tail to
 * the limit from Preferences, while addSetting records settings only for paths already listed.
 * encode writes each path as an object with "path" and, when present, "settings"; parse reads that
 * form back and parseOld reads an array of plain strings. Both parsers append to the current list
 * without clearing it, applying the limit or removing duplicates, so a fresh load needs clearPaths
 * first.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages the list of recently processed images.
 *
 */
public class RecentImagesManager {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final RecentImagesManager instance = new RecentImagesManager();

    /**
     * Index 0 is the newest entry. Not final because clearPaths swaps in a new list, so a list
     * obtained earlier from getPaths stops tracking the manager.
     */
    private List<String> paths = new ArrayList<>();
    /**
     * Can hold keys for paths no longer listed, because addPath evicts the tail without touching
     * this map; getPathsWithSettings and encode look paths up from the list, so such keys are
     * never reported.
     */
    private final Map<String,ParameterSet> pathsWithSettings = new HashMap<>();

    private RecentImagesManager(){
        // singleton, don't instantiate from outside
    }

    public static RecentImagesManager getInstance(){
        return instance;
    }

    /**
     * Only the first equal entry is removed. Example with a limit of 3: [a,b,c] plus b gives
     * [a,c], which is under the limit, then [b,a,c]; [a,b,c] plus d drops c and gives [d,a,b].
     */
    public void addPath(String path) {
        // remove any occurrences of path
        for(int i = 0; i < paths.size(); i++) {
            // must use equals() to compare String objects
            if(path.equals(paths.get(i))){
                paths.remove(i);
                break;
            }
        }

        // add path to top of list
        if(paths.size() >= Preferences.getPreferences().getMaxRecentImagesEntries()) {
            paths.remove(paths.size() - 1); // remove last element
        }

        // At most one entry is evicted per call, so a list longer than a lowered limit keeps its
        // length here; stripPaths shortens it.
        paths.add(0, path);
    }

    /**
     * Replaces any earlier settings for the path. Settings for a path not in the list are dropped
     * silently.
     */
    public void addSetting(String path, ParameterSet parameters){
        if(paths.contains(path)){
            pathsWithSettings.put(path, parameters);
        }
    }

    /**
     * Each pass removes the settings of every path at index length or higher, then drops the last
     * path. Example: length 2 on [a,b,c,d] clears the settings of c and d and leaves [a,b].
     */
    public void stripPaths(int length){
        while(paths.size() > length){
            for(int i = length; i < paths.size(); i++){
                pathsWithSettings.remove(paths.get(i));
            }

            paths.remove(paths.size() - 1);
        }
    }

    /**
     * Returns the live list, so callers' changes alter the manager's state directly.
     */
    public List<String> getPaths() {
        return paths;
    }

    /**
     * The local list shadows the field, hence this. below. The result is a new list in recency
     * order.
     */
    public List<String> getPathsWithSettings() {
        List<String> pathsWithSettings = new ArrayList<>();
        for(String path: paths){
            if(this.pathsWithSettings.containsKey(path)){
                pathsWithSettings.add(path);
            }
        }
        return pathsWithSettings;
    }

    /**
     * Null when the path has no stored settings.
     */
    public ParameterSet getSettings(String path){
        return pathsWithSettings.get(path);
    }

    public void clearPaths() {
        paths = new ArrayList<>();
        pathsWithSettings.clear();
    }

    /**
     * The returned object is used as an array, with one entry per path in list order.
     */
    public JsonObject encode(){
        JsonObject recentImages = new JsonObject();

        for(String path: paths){
            JsonObject entry = new JsonObject();
            entry.addAttribute("path", path);
            ParameterSet settings = pathsWithSettings.get(path);
            if (settings != null) {
                entry.addAttribute("settings", settings.encode("F"));
            }
            recentImages.addElement(entry);
        }

        return recentImages;
    }

    /**
     * Input that is not an array is ignored without logging. Entries with no string value are
     * logged at level 1 and skipped.
     */
    public void parseOld(JsonObject recentImages) {
        // recentImages element should be an array
        if (recentImages.isArray()) {
            List<JsonObject> elements = recentImages.getElements();
            for (JsonObject image : elements) {
                String stringValue = image.getStringValue(null);
                if (stringValue == null) {
                    // malformed recent images element found. Just ignore it.
                    Util.logMessage(1, "invalid entry in recent images");
                    continue;
                }
                // add image path to recetImagesMenu
                paths.add(stringValue);
            }
        }
    }

    /**
     * Entries without a "path" attribute are logged and skipped; other attributes of the entry are
     * then ignored.
     */
    public void parse(JsonObject recentImages){
        // recentImages element should be an array
        if (recentImages.isArray()) {
            List<JsonObject> elements = recentImages.getElements();
            for (JsonObject image : elements) {
                if (!image.hasAttribute("path")) {
                    // malformed recent images element found. Just ignore it.
                    Util.logMessage(1, "invalid entry in recent images");
                    continue;
                }
                // add image path to recetImagesMenu
                String path = image.getStringAttribute("path", null);
                paths.add(path);

                JsonObject settings = image.getAttribute("settings");
                if(settings != null){
                    // Add settings for this image
                    ParameterSet parameters = ParameterSet.parse(settings);
                    // The path was appended just above, so addSetting's contains check succeeds.
                    addSetting(path, parameters);
                }
            }
        }
    }
}
