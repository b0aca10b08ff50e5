/*
 * Identifies a preset by the pair of category and name, with a blank category replaced by
 * "Default". Equality, hashing and ordering all use both fields, so two presets with the same name
 * in different categories are different ids. parse and encode convert the pair to and from a JSON
 * object with "category" and "name" attributes.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.json.JsonObject;

public class PresetId implements Comparable{

    private static final String NAME_ELEMENT = "name";
    private static final String CATEGORY_ELEMENT = "category";
    private String category;
    private String name;

    /**
     * Only the category gets a fallback: null or whitespace becomes "Default", while the name is
     * stored as given, even when null.
     */
    public PresetId(String category, String name) {
        if (category == null || category.trim().isEmpty()) {
            this.category = "Default";
        }
        else {
            this.category = category;
        }
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Builds the display name used for favorites, for example name "Soft" in category "Portraits"
     * gives "Soft (Portraits)".
     */
    public String getFavName() {
        return name + " (" + category + ")";
    }

    /**
     * A missing attribute falls back to "Default" for both fields, so an empty object parses to
     * the id ("Default", "Default").
     */
    public static PresetId parse(JsonObject sub) {
        String name = sub.getStringAttribute(NAME_ELEMENT, "Default");
        String category = sub.getStringAttribute(CATEGORY_ELEMENT, "Default");
        return new PresetId(category, name);
    }

    public JsonObject encode() {
        JsonObject o = new JsonObject();
        o.addAttribute(CATEGORY_ELEMENT, category);
        o.addAttribute(NAME_ELEMENT, name);
        return o;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PresetId presetId = (PresetId) o;

        if (name != null ? !name.equals(presetId.name) : presetId.name != null) return false;
        return category != null ? category.equals(presetId.category) : presetId.category == null;
    }

    @Override
    public int hashCode() {
        int result = category != null ? category.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    /**
     * Orders by category, then by name, both case-sensitive, so ("B","a") sorts after ("A","z"). A
     * non-PresetId argument is compared by toString() results.
     */
    @Override
    public int compareTo(Object other) {
        if(this == other) return 0;
        if(other instanceof PresetId) {
            PresetId otherPresetId = (PresetId)other;
            int cmp = category.compareTo(otherPresetId.category);
            if(cmp == 0) {
                cmp = name.compareTo(otherPresetId.name);
            }
            return cmp;
        }
        else {
            return toString().compareTo(other.toString());
        }
    }

    /**
     * Same ordering as compareTo but case-insensitive, so ("a","x") and ("A","X") compare as equal
     * here although equals treats them as different.
     */
    public int compareToIgnoreCase(Object other) {
        if(this == other) return 0;
        if(other instanceof PresetId) {
            PresetId otherPresetId = (PresetId)other;
            int cmp = category.compareToIgnoreCase(otherPresetId.category);
            if(cmp == 0) {
                cmp = name.compareToIgnoreCase(otherPresetId.name);
            }
            return cmp;
        }
        else {
            return toString().compareToIgnoreCase(other.toString());
        }
    }

}
