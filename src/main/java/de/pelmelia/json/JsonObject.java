/*
 * Holds a JSON value as a tree of nodes whose kind field picks which of the other fields is in
 * use, and writes the tree back out as compact JSON text. Builders change the kind on the first
 * addAttribute or addElement and create the map or list at that point, while the static factories
 * fill leaf values for the parser. Typed getters return the caller's default instead of throwing.
 * encode walks the tree depth first through the private encode and quote.
 */
package de.pelmelia.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One JSON value: an object, an array, a string, a number, a boolean or null. A new instance is
 * empty; the first addAttribute makes it an object, the first addElement an array. Getters return
 * the given default when a key is missing or holds a value of another kind.
 */
public class JsonObject {
    /**
     * Kind decides which value field below is meaningful; fields that belong to other kinds may
     * keep old content, but every read checks kind first and so ignores them.
     */
    private enum Kind { NULL, OBJECT, ARRAY, STRING, NUMBER, BOOLEAN }

    /**
     * Starts as NULL, so a fresh instance encodes as null until something is added.
     */
    private Kind kind = Kind.NULL;
    /**
     * Insertion-ordered and created only when the value becomes an object, so encode writes keys
     * in the order they were first added.
     */
    private Map<String, JsonObject> attributes;
    private List<JsonObject> elements;
    private String stringValue;
    private Number numberValue;
    private boolean booleanValue;

    public JsonObject() {
    }

    /** An empty object or, with array set, an empty array. */
    static JsonObject container(boolean array) {
        // The parser uses this so that an empty {} or [] in the text keeps its kind and encodes
        // back as {} or [] instead of null.
        JsonObject o = new JsonObject();
        if (array) {
            o.kind = Kind.ARRAY;
            o.elements = new ArrayList<>();
        } else {
            o.kind = Kind.OBJECT;
            o.attributes = new LinkedHashMap<>();
        }
        return o;
    }

    static JsonObject of(String value) {
        JsonObject o = new JsonObject();
        // A null string leaves the kind NULL, so it encodes as null rather than as quoted text.
        if (value != null) {
            o.kind = Kind.STRING;
            o.stringValue = value;
        }
        return o;
    }

    static JsonObject of(Number value) {
        JsonObject o = new JsonObject();
        // The parser passes Integer, Long or Double here; in encode, the boxed type decides
        // whether the number is written with or without a decimal point.
        o.kind = Kind.NUMBER;
        o.numberValue = value;
        return o;
    }

    static JsonObject of(boolean value) {
        JsonObject o = new JsonObject();
        o.kind = Kind.BOOLEAN;
        o.booleanValue = value;
        return o;
    }

    public boolean isObject() {
        return kind == Kind.OBJECT;
    }

    public boolean isArray() {
        return kind == Kind.ARRAY;
    }

    /** True for a string, number, boolean or null value. */
    public boolean isSimple() {
        return kind != Kind.OBJECT && kind != Kind.ARRAY;
    }

    /** Number of attributes of an object or elements of an array, 0 otherwise. */
    public int size() {
        if (kind == Kind.OBJECT) {
            return attributes.size();
        }
        return kind == Kind.ARRAY ? elements.size() : 0;
    }

    public void addAttribute(String key, JsonObject value) {
        // An array or simple value turns into an object here; its earlier content stays in its
        // fields but is no longer read.
        if (kind != Kind.OBJECT) {
            kind = Kind.OBJECT;
            attributes = new LinkedHashMap<>();
        }
        // A null value is stored as a NULL node, so encode never meets a null entry; putting a key
        // that already exists replaces its value but, in a LinkedHashMap, keeps the key's first
        // position.
        attributes.put(key, value == null ? new JsonObject() : value);
    }

    public void addAttribute(String key, String value) {
        addAttribute(key, of(value));
    }

    public void addAttribute(String key, int value) {
        // The int is boxed as an Integer and later encoded without a decimal point, so 5 becomes
        // 5, whereas the double overload writes 5.0.
        addAttribute(key, of(value));
    }

    public void addAttribute(String key, double value) {
        addAttribute(key, of(value));
    }

    public void addAttribute(String key, boolean value) {
        addAttribute(key, of(value));
    }

    public void addAttribute(String key, List<String> values) {
        JsonObject array = container(true);
        // A null list gives an empty array; a null string inside the list becomes a null element.
        if (values != null) {
            for (String value : values) {
                array.addElement(of(value));
            }
        }
        addAttribute(key, array);
    }

    public void addElement(JsonObject value) {
        // As in addAttribute, the first element turns a value of any other kind into an array.
        if (kind != Kind.ARRAY) {
            kind = Kind.ARRAY;
            elements = new ArrayList<>();
        }
        elements.add(value == null ? new JsonObject() : value);
    }

    public void addElement(int value) {
        addElement(of(value));
    }

    public void addElement(double value) {
        addElement(of(value));
    }

    public boolean hasAttribute(String key) {
        return kind == Kind.OBJECT && attributes.containsKey(key);
    }

    /** The value stored under key, or null when this is no object or the key is missing. */
    public JsonObject getAttribute(String key) {
        return kind == Kind.OBJECT ? attributes.get(key) : null;
    }

    /** The elements of an array; empty for any other value. */
    public List<JsonObject> getElements() {
        // For arrays the live list is returned, so changes to it change this value; other kinds
        // get an immutable empty list.
        return kind == Kind.ARRAY ? elements : Collections.emptyList();
    }

    public String getStringAttribute(String key, String defaultValue) {
        JsonObject value = getAttribute(key);
        return value == null ? defaultValue : value.getStringValue(defaultValue);
    }

    public int getIntAttribute(String key, int defaultValue) {
        JsonObject value = getAttribute(key);
        return value == null ? defaultValue : value.getIntValue(defaultValue);
    }

    public double getDoubleAttribute(String key, double defaultValue) {
        JsonObject value = getAttribute(key);
        return value == null ? defaultValue : value.getDoubleValue(defaultValue);
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        JsonObject value = getAttribute(key);
        // Only a real boolean counts; the string "true" or the number 1 yields the default.
        return value == null || value.kind != Kind.BOOLEAN ? defaultValue : value.booleanValue;
    }

    /** The strings of an array attribute; the default when it is missing or no array. */
    public List<String> getStringArrayAttribute(String key, List<String> defaultValue) {
        JsonObject value = getAttribute(key);
        if (value == null || !value.isArray()) {
            return defaultValue;
        }
        // Elements of other kinds are skipped, so ["a",1,"b"] gives [a, b]; an empty array gives
        // an empty list rather than the default.
        List<String> result = new ArrayList<>();
        for (JsonObject element : value.elements) {
            if (element.kind == Kind.STRING) {
                result.add(element.stringValue);
            }
        }
        return result;
    }

    public String getStringValue(String defaultValue) {
        return kind == Kind.STRING ? stringValue : defaultValue;
    }

    /** The value as int when it is a whole number in int range, else the default. */
    public int getIntValue(int defaultValue) {
        if (kind != Kind.NUMBER) {
            return defaultValue;
        }
        // Going through double handles Integer, Long and Double alike: 3.0 gives 3, while 3.5 and
        // 3e10 give the default. NaN fails the rint comparison, so it gives the default too.
        double d = numberValue.doubleValue();
        if (d != Math.rint(d) || d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) {
            return defaultValue;
        }
        return (int) d;
    }

    public double getDoubleValue(double defaultValue) {
        return kind == Kind.NUMBER ? numberValue.doubleValue() : defaultValue;
    }

    /** Standard JSON on one line. */
    public String encode() {
        StringBuilder sb = new StringBuilder();
        encode(sb);
        return sb.toString();
    }

    private void encode(StringBuilder sb) {
        switch (kind) {
            case OBJECT:
                sb.append('{');
                boolean first = true;
                // Entries come in insertion order, and commas go only between entries, so an empty
                // map writes {}.
                for (Map.Entry<String, JsonObject> e : attributes.entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    quote(e.getKey(), sb);
                    sb.append(':');
                    e.getValue().encode(sb);
                }
                sb.append('}');
                break;
            case ARRAY:
                sb.append('[');
                for (int i = 0; i < elements.size(); i++) {
                    if (i > 0) {
                        sb.append(',');
                    }
                    elements.get(i).encode(sb);
                }
                sb.append(']');
                break;
            case STRING:
                quote(stringValue, sb);
                break;
            case NUMBER:
                double d = numberValue.doubleValue();
                // Integer and Long print as exact whole numbers, and every other Number goes
                // through double, so 2.5 prints as 2.5 and 1500.0 as 1500.0. NaN and the
                // infinities have no JSON form, so they are written as null.
                if (numberValue instanceof Integer || numberValue instanceof Long) {
                    sb.append(numberValue.longValue());
                } else if (Double.isNaN(d) || Double.isInfinite(d)) {
                    sb.append("null");
                } else {
                    sb.append(d);
                }
                break;
            case BOOLEAN:
                sb.append(booleanValue);
                break;
            default:
                sb.append("null");
        }
    }

    private static void quote(String s, StringBuilder sb) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }
}
