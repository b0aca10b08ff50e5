/*
 * Holds the application's presets in one shared instance, keyed by PresetId, along with a
 * per-category index of preset names and a set of favorite ids. Presets enter through
 * addPreset/addPresets or by reading preset files, and leave through the remove methods. The add
 * and remove helpers keep the category index in step one preset at a time, while bulk operations
 * such as import, renameCategory and updateCategories call publishCategories to rebuild it. Preset
 * files are line-based: a version header line, then one JSON-encoded preset per line. readPresets
 * and writePresets locate the file through Util, and the import and export methods work on a given
 * reader, URL or file.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.json.JsonObject;
import de.pelmelia.json.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PresetManager {

    /**
     * The primary store; the map key is expected to equal the stored preset's getId(), so code
     * that changes a preset's name or category removes it and puts it back under its new id.
     */
    private Map<PresetId, Preset> presets;
    /**
     * Derived index from category to the names of its presets, used for category lists; it must
     * match the keys of presets, either by the add/remove helpers or by publishCategories.
     */
    private Map<String, Set<String>> presetsByCategory;
    /**
     * Favorites are plain ids; they can refer to missing presets after parseFavorites until
     * syncFavoritesWithPresets drops them.
     */
    private Set<PresetId> favoritePresets;

    private static final PresetManager instance = new PresetManager();

    private PresetManager() {
        this.presets = new HashMap<>();
        this.presetsByCategory = new HashMap<>();
        this.favoritePresets = new HashSet<>();
    }

    public static PresetManager getInstance() {
        return instance;
    }

    public Preset getPreset(PresetId id) {
        return presets.get(id);
    }

    /**
     * Only existing presets can be added, unlike parseFavorites and setFavorites, which add first
     * and may filter later.
     */
    public void addToFavorites(PresetId id) {
        if (presets.containsKey(id)) {
            favoritePresets.add(id);
        }
    }

    public void removeFromFavorites(PresetId id) {
        favoritePresets.remove(id);
    }

    public boolean isFavorite(PresetId id) {
        return favoritePresets.contains(id);
    }

    /**
     * Returns a sorted copy ordered by name, then category, which is the opposite of
     * PresetId.compareTo. For example, ("B","a") comes before ("A","b") here.
     */
    public List<PresetId> getFavorites() {
        List<PresetId> ret = new ArrayList<>();
        ret.addAll(this.favoritePresets);
        Collections.sort(ret, new Comparator<PresetId>() {
            @Override
            public int compare(PresetId p1, PresetId p2) {
                if(p1 == p2) return 0;
                int rc = p1.getName().compareTo(p2.getName());
                if(rc == 0) {
                    rc = p1.getCategory().compareTo(p2.getCategory());
                }
                return rc;
            }
        });
        return ret;
    }

    /**
     * Accepts a JSON array whose entries are either bare strings, taken as preset names, or
     * objects with category and name; non-array input is ignored.
     */
    public void parseFavorites(JsonObject element) {
        if (element.isArray()) {
            for (JsonObject o : element.getElements()) {
                PresetId favId = null;
                if (o.isSimple()) {
                    // A bare name is resolved against the loaded presets, so favorites should be
                    // parsed after the presets are read; if several categories hold that name,
                    // which id is found depends on HashMap iteration order.
                    favId = findPresetIdByName(o.getStringValue(null));
                } else {
                    favId = PresetId.parse(o);
                }
                if (favId == null) {
                    Util.logMessage(1, "invalid entry in favorites");
                } else {
                    favoritePresets.add(favId);
                }
            }
        }
    }

    public JsonObject encodeFavorites() {
        JsonObject o = new JsonObject();
        for (PresetId id : favoritePresets) {
            o.addElement(id.encode());
        }
        return o;
    }

    /**
     * Removes every favorite whose id no longer names a stored preset.
     */
    public void syncFavoritesWithPresets() {
        favoritePresets.retainAll(presets.keySet());
    }

    public boolean presetExists(PresetId id) {
        return presets.containsKey(id);
    }

    /**
     * Replaces all favorites, then drops ids that are not stored presets.
     */
    public void setFavorites(List<PresetId> favorites) {
        favoritePresets.clear();
        favoritePresets.addAll(favorites);
        syncFavoritesWithPresets();
    }

    /**
     * Returns copies, so callers can change the returned presets without touching the stored ones.
     */
    public List<Preset> getPresets(String presetType) {
        List<Preset> ret = new ArrayList<>();
        for (Preset preset : presets.values()) {
            if (presetType.equals(preset.getPresetType())) {
                ret.add(preset.copy());
            }
        }
        return ret;
    }

    /**
     * Clears the id from all three structures and drops a category's name set once it is empty, so
     * empty categories disappear from getPresetCategoryNames.
     */
    private void removePresetInternal(PresetId id) {
        presets.remove(id);
        favoritePresets.remove(id);
        Set<String> categorySet = presetsByCategory.get(id.getCategory());
        if (categorySet != null) {
            categorySet.remove(id.getName());
            if (categorySet.isEmpty()) {
                presetsByCategory.remove(id.getCategory());
            }
        }
    }

    public void removePreset(PresetId id) {
        removePresetInternal(id);
    }

    public void removePresets(List<PresetId> ids) {
        for (PresetId id : ids) {
            removePresetInternal(id);
        }
    }

    public void removeCategory(String category) {
        // The matching ids are collected into a list first, so removePresetInternal does not
        // change the map while it is being streamed.
        for (PresetId id : presets.entrySet().stream().filter(presetIdPresetEntry -> presetIdPresetEntry.getKey().getCategory().equals(category)).map(Map.Entry::getKey).toList()) {
            removePresetInternal(id);
        }
    }

    /**
     * Stores the given object itself, not a copy. A blank category becomes "Default" before the id
     * is taken, and a preset with an equal id replaces the earlier one.
     */
    private void addPresetInternal(Preset preset) {
        if (preset.getCategory() == null || preset.getCategory().trim().isEmpty()) {
            preset.setCategory("Default");
        }
        preset.getParameters().cleanupForPreset();
        presets.put(preset.getId(), preset);
        Set<String> categoryNames = presetsByCategory.computeIfAbsent(preset.getCategory(), k -> new HashSet<>());
        categoryNames.add(preset.getName());
    }

    public void addPresets(List<Preset> presets) {
        for(Preset preset : presets) {
            addPresetInternal(preset);
        }
    }

    /**
     * Copies the preset first so that later changes by the caller do not reach the stored one, and
     * ignores presets with a blank name.
     */
    public void addPreset(Preset preset) {
        Preset copy = preset.copy();
        if(copy.getName() == null || copy.getName().trim().isEmpty()) return;

        addPresetInternal(copy);
    }

    public List<PresetId> getPresetNames() {
        // The list is first sorted by PresetId.compareTo; Util.sortPresetIds then orders it again
        // according to the case-sensitivity preference.
        ArrayList<PresetId> ret = new ArrayList<>(presets.keySet());
        Collections.sort(ret, new Comparator<PresetId>() {
            @Override
            public int compare(PresetId p1, PresetId p2) {
                return p1.compareTo(p2);
            }
        });
        Util.sortPresetIds(ret, Preferences.getPreferences().presetsSortIgnoreCase());
        return ret;
    }

    /**
     * Matches the exact, case-sensitive name in any category and returns null when nothing
     * matches.
     */
    public PresetId findPresetIdByName(String name) {
        for (PresetId id : presets.keySet()) {
            if (id.getName().equals(name)) {
                return id;
            }
        }
        return null;
    }




    public List<String> getPresetCategoryNames() {
        ArrayList<String> ret = new ArrayList<>(presetsByCategory.keySet());
        Util.sortNames(ret, Preferences.getPreferences().presetsSortIgnoreCase());
        return ret;
    }

    public List<String> getPresetNamesForCategory(String category) {
        Set<String> categoryNames = presetsByCategory.get(category);
        if(categoryNames == null) return new ArrayList<String>();
        ArrayList<String> ret = new ArrayList<>(categoryNames);
        Util.sortNames(ret, Preferences.getPreferences().presetsSortIgnoreCase());
        return ret;
    }

    /**
     * Returns null without changes when the new name is null, empty or equal to the current one;
     * otherwise it returns the preset's new id.
     */
    public PresetId renamePreset(PresetId preset, String newName) {
        if(newName == null || newName.isEmpty() || newName.equals(preset.getName())) return null;
        Preset p = this.presets.get(preset);
        // Favorite status must be read before removePreset, which also deletes the id from the
        // favorites.
        boolean isFavorite = this.favoritePresets.contains(preset);
        removePreset(preset);
        p.setName(newName);
        // Points the parameters' base preset at the new display name, for example "Soft
        // (Portraits)" after a rename to "Soft".
        p.getParameters().setBasePreset(p.getId().getFavName());
        addPresetInternal(p);
        if(isFavorite) {
            addToFavorites(p.getId());
        }
        return p.getId();
    }

    /**
     * Writes the header, then one line per preset in PresetId order; the version written here is
     * what importPresets compares against its lower limit of 250.
     */
    private void writePresetsSet(Map<PresetId, Preset> presets, File file) throws Exception {
        int currentPresetFileVersion = 260;
        try (PrintWriter w =
                     new PrintWriter(new FileWriter(file))) {
            w.println(getPresetsHeader("\n", currentPresetFileVersion));
            List<PresetId> sortedIds = new ArrayList<>(presets.keySet());
            // A null id sorts first; a null second argument with a non-null first is handed to
            // compareTo.
            sortedIds.sort((PresetId id1, PresetId id2) -> {
                        if (id2 == null && id1 == null) {
                            return 0;
                        }
                        if (id1 == null) {
                            return -1;
                        }
                        return id1.compareTo(id2);
                    }
            );

            for (PresetId id : sortedIds) {
                w.println(getPresetLine(presets.get(id)));
            }
        }
    }

    public String getPresetLine(Preset preset) {
        return preset.encode().encode();
    }

    /**
     * For version 260 and separator "\n" this gives "# DigitalLithProcessingVersion: 260\n";
     * importPresets recognises the line by the same prefix.
     */
    public String getPresetsHeader(String separator, int currentPresetFileVersion) {
        StringBuffer sb = new StringBuffer();
        sb.append("# DigitalLithProcessingVersion: ").append(currentPresetFileVersion).append(separator);
        return new String(sb);
    }

    /**
     * Uses the first candidate name for which Util.getDLPFile(s, true) gives a file; write errors
     * are logged, not thrown, and nothing happens when no file is found.
     */
    public void writePresets() {
        File f = null;
        String[] fn = Util.getPresetsFileNames();
        for (String s : fn) {
            f = Util.getDLPFile(s, true);
            if (f != null) break;
        }
        if (f != null) {
            try {
                Util.logMessage(4, "Write presets file " + f.getCanonicalPath());
                writePresetsSet(this.presets, f);
            } catch (Exception e) {
                Util.logMessage(1, "Error writing presets file: " + e.getMessage());
            }
        }
    }

    public List<Preset> importPresets(BufferedReader inReader, Map<PresetId, Preset> outPresets, String targetCategory) throws Exception {
        return importPresets(inReader, outPresets, targetCategory, false, false);
    }

    /**
     * Reads one preset per non-comment line and closes the reader when done. A preset with a blank
     * name is skipped. One whose target id already exists in outPresets, or any preset when purge
     * is true, is returned in the conflict list instead of being stored. With singleCategory, new
     * presets go only into outPresets. Otherwise they go through addPresetInternal into this
     * manager's own map, whatever outPresets is.
     */
    public List<Preset> importPresets(BufferedReader inReader, Map<PresetId, Preset> outPresets, String targetCategory, boolean purge, boolean singleCategory) throws Exception {
        int version = 0;
        List<Preset> conflictinPresets = new ArrayList<>();
        try (BufferedReader reader = inReader) {
            String line = null;

            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("# DigitalLithProcessingVersion: ")) {
                    // Splitting "# DigitalLithProcessingVersion: 260" at ":" gives " 260" as the
                    // second part, which parses to 260.
                    String parts[] = line.split(":");
                    try {
                        version = Integer.parseInt(parts[1].trim());
                    } catch (Exception e) {
                        Util.logMessage(1, "Error in version of presets file");
                    }
                    // A header with an unparsable number leaves version at 0 when it is the first
                    // header, so the import stops here; a file without any header line is read
                    // with no version check.
                    if (version < 250) {
                        Util.logMessage(1, "Error in presets file: Version no longer supported");
                        return conflictinPresets;
                    }
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    try {
                        JsonParser jsonParser = new JsonParser();
                        Util.logMessage(8, "Preset to parse: " + line);
                        Preset p = Preset.parse(jsonParser.parse(line));
                        if (Util.doLog(8)) {
                            Util.logMessage(8, "Preset parsed: " + p.encode().encode());
                        }
                        if (p.getName() != null && !p.getName().trim().isEmpty()) {
                            // A non-null targetCategory moves every imported preset into that
                            // category, and the conflict check uses that category as well.
                            String category = targetCategory == null ? p.getCategory() : targetCategory;

                            if (!purge && outPresets.get(new PresetId(category, p.getName())) == null) {
                                p.getParameters().cleanupForPreset();
                                p.setCategory(category);
                                if (singleCategory) {
                                    outPresets.put(p.getId(), p);
                                } else {
                                    addPresetInternal(p);
                                }
                            } else {
                                conflictinPresets.add(p);
                            }
                        }

                    } catch (Exception e) {
                        Util.logMessage(1, "Error reading preset line: " + e.getMessage() + " LINE=" + line);
                    }
                }
            }
        } catch (Exception e) {
            Util.logMessage(1, "Error importing presets: " + e.getMessage());
            throw e;
        }
        return conflictinPresets;
    }

    /**
     * Opens the URL through the configured proxy; unlike the File variant, it does not call
     * publishCategories afterwards.
     */
    public List<Preset> importPresets(URL url, String targetCategory) throws Exception {
        URLConnection c = url.openConnection(ProxyConfig.getProxy());
        return importPresets(new BufferedReader(new InputStreamReader(c.getInputStream())), this.presets, targetCategory);
    }

    /**
     * publishCategories rebuilds the category index from the full map after the import.
     */
    public List<Preset> importPresets(File f, String targetCategory) throws Exception {
        List<Preset> ret = importPresets(new BufferedReader(new FileReader(f)), this.presets, targetCategory);
        publishCategories();
        return ret;
    }

    /**
     * With purge set, no preset is stored; every named preset in the file is returned in the list,
     * so a file can be inspected without changing the manager.
     */
    public List<Preset> importPresetsReadOnly(File f) throws Exception {
        return importPresets(new BufferedReader(new FileReader(f)), this.presets, null, true, false);
    }

    /**
     * Moves each preset to the category mapped to its id. A move whose target id already exists is
     * skipped and reported in the returned list, and unknown ids are ignored.
     */
    public List<PresetId> updateCategories(Map<PresetId, String> idMap) {
        List<PresetId> redundantIds = new ArrayList<>();
        for (PresetId id : idMap.keySet()) {
            String targetCategory = idMap.get(id);
            String name = id.getName();
            Preset preset = this.presets.get(id);
            if (preset != null) {
                if(presets.containsKey(new PresetId(targetCategory, name))) {
                    redundantIds.add(id);
                }
                else {
                    // Favorite status is read before removePresetInternal deletes it, then it is
                    // restored under the new id.
                    boolean isFavorite = this.isFavorite(id);
                    removePresetInternal(id);
                    preset.setCategory(targetCategory);
                    addPresetInternal(preset);
                    if (isFavorite) {
                        favoritePresets.add(preset.getId());
                    }
                }
            }
        }
        publishCategories();
        return redundantIds;
    }

    /**
     * Re-keys every preset of oldName under newName; the presets are collected first so the map is
     * not changed while its values are iterated.
     */
    public void renameCategory(String oldName, String newName) {
        List<Preset> updatePresets = new ArrayList<>();
        for(Preset p:presets.values()) {
            if(p.getCategory().equals(oldName)) {
                updatePresets.add(p);
            }
        }
        for(Preset p:updatePresets) {
            PresetId oldId = p.getId();
            boolean isFavorite = this.isFavorite(oldId);
            // The map is edited directly, bypassing the category index, which publishCategories
            // rebuilds at the end.
            this.presets.remove(oldId);
            p.setCategory(newName);
            this.presets.put(p.getId(), p);
            if(isFavorite) {
                favoritePresets.add(p.getId());
            }
        }
        publishCategories();
    }

    /**
     * Rebuilds the category index from scratch from the stored presets.
     */
    public void publishCategories() {
        this.presetsByCategory.clear();
        for(Preset preset:presets.values()) {
            Set<String> categoryNames = presetsByCategory.computeIfAbsent(preset.getCategory(), k -> new HashSet<>());
            categoryNames.add(preset.getName());
        }
    }

    /**
     * Imports the first presets file found; when there is none or it fails to load, the store is
     * reset to a single default Preset so the application always has one preset.
     */
    public void readPresets() {
        File f = null;
        for (String s : Util.getPresetsFileNames()) {
            Util.logMessage(4, "Check for presets file: " + s);
            f = Util.getDLPFile(s, false);
            if (f != null) {
                Util.logMessage(4, "Found presets file: " + f.getName());
                break;
            }
        }
        try {
            if (f == null) throw new Exception("no presets file");
            Util.logMessage(4, "Read presets file " + f.getCanonicalPath());
            importPresets(f, null);
        } catch (Exception e) {
            Util.logMessage(1, "Error reading presets file: " + e.getMessage());
            presets = new HashMap<>();
            presetsByCategory = new HashMap<>();
            addPresetInternal(new Preset());
        }
    }

    /**
     * Exports a single preset by wrapping its id in a list.
     */
    public void exportPreset(PresetId presetToExport, File outFile) throws Exception {
        List<PresetId> l = new ArrayList<>();
        l.add(presetToExport);
        exportPresets(l, outFile);
    }

    /**
     * Every id is checked before writing, so a missing preset throws and no file is written.
     */
    public void exportPresets(List<PresetId> presetsToExport, File outFile) throws Exception {
        Map<PresetId, Preset> pm = new HashMap<>();
        for(PresetId id:presetsToExport) {
            Preset p = this.presets.get(id);
            if(p == null) {
                throw new Exception("Preset "+id+" does not exist");
            }
            pm.put(id, p);
        }
        writePresetsSet(pm, outFile);
    }
}
