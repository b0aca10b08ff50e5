/*
 * Holds a tree of named nodes, each either simple, carrying one string value, or a list of child
 * nodes, and converts the tree to and from a parenthesised text form. Typed getters parse the
 * stored string on demand. The name-based variants look up a direct child with findElement and
 * fall back to a default on any failure. flatten lifts nested values to fewer levels. encode
 * writes (name value) or (name children...) with escaping, and parse reads that form back through
 * parseIt, parseElementList and findFirstUnquotedWordEnd.
 */
package de.pelmelia.digitalLith;

import java.util.ArrayList;
import java.util.List;

public class NamedListElement {

    private final String name;
    private final String value;
    /**
     * A non-null value marks a simple node; elements is used only by list nodes and may stay null
     * until the first addElement.
     */
    private List<NamedListElement> elements;

    public NamedListElement(String name, String value, List<NamedListElement> elements) {
        this.name = name;
        this.value = value;
        this.elements = elements;
    }

    public NamedListElement(String name) {
        this(name, null, null);
    }

    public NamedListElement(String name, String value) {
        // String.valueOf of a String resolves to the Object overload, so a null value becomes the
        // text null and the node is still simple.
        this(name, String.valueOf(value), null);
    }

    public NamedListElement(String name, int value) {
        this(name, String.valueOf(value), null);
    }

    public NamedListElement(String name, float value) {
        this(name, String.valueOf(value), null);
    }

    public NamedListElement(String name, double value) {
        this(name, String.valueOf(value), null);
    }

    public NamedListElement(String name, boolean value) {
        this(name, value ? "true" : "false", null);
    }

    public NamedListElement(String name, List<NamedListElement> elements) {
        this(name, null, elements);
    }

    /**
     * The list handed to the constructor is stored as is, so elements added here also appear in
     * the caller's list.
     */
    public void addElement(NamedListElement element) {
        if (value != null) {
            throw new UnsupportedOperationException("Can not add sub-element to simple element");
        }
        if (elements == null) {
            elements = new ArrayList<>();
        }
        elements.add(element);
    }

    public String getName() {
        return name;
    }

    public boolean isSimpleElement() {
        return value != null;
    }

    public String getStringValue() {
        if (isSimpleElement()) {
            return value;
        }
        throw new UnsupportedOperationException("Not supported.");
    }

    public int getIntValue() {
        if (isSimpleElement()) {
            return Integer.parseInt(value);
        }
        throw new UnsupportedOperationException("Not supported.");
    }

    public float getFloatValue() {
        if (isSimpleElement()) {
            return Float.parseFloat(value);
        }
        throw new UnsupportedOperationException("Not supported.");
    }

    public double getDoubleValue() {
        if (isSimpleElement()) {
            return Double.parseDouble(value);
        }
        throw new UnsupportedOperationException("Not supported.");
    }

    public boolean getBooleanValue() {
        if (isSimpleElement()) {
            // Only true or yes, in any letter case, give true; any other text, such as 1, gives
            // false.
            return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes");
        }
        throw new UnsupportedOperationException("Not supported.");
    }

    public String getStringValue(String name, String defaultValue) {
        try {
            return findElement(name).getStringValue();
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * Any failure, whether a missing child, a list child or unparsable text, returns the default;
     * a child (n abc) with default 5 gives 5.
     */
    public int getIntValue(String name, int defaultValue) {
        try {
            return findElement(name).getIntValue();
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public float getFloatValue(String name, float defaultValue) {
        try {
            return findElement(name).getFloatValue();
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public double getDoubleValue(String name, double defaultValue) {
        try {
            return findElement(name).getDoubleValue();
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public boolean getBooleanValue(String name, boolean defaultValue) {
        try {
            return findElement(name).getBooleanValue();
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public List<NamedListElement> getElements() {
        if (isSimpleElement()) {
            throw new UnsupportedOperationException("Not supported.");
        }
        return elements;
    }

    public NamedListElement findElement(String name) throws Exception {
        if (!isSimpleElement()) {
            // Scans only direct children in order; the first child with an equal name wins.
            for (NamedListElement e : elements) {
                if (e.getName().equals(name)) {
                    return e;
                }
            }
        }
        throw new Exception("No such element in parameter set: " + name);
    }

    /**
     * Keeps simple children and replaces list children by their contents flattened one level down;
     * at maxLevel 0 a list child contributes just its direct children, unflattened. For (a 1)(g (b
     * 2)(h (c 3))), level 0 gives a, b, h and level 1 gives a, b, c, and group names are dropped.
     */
    private List<NamedListElement> flattenElements(int maxLevel) {
        List<NamedListElement> newElements = new ArrayList<>();
        if (elements == null) {
            return newElements;
        }
        for (NamedListElement e : elements) {
            if (e.isSimpleElement()) {
                newElements.add(e);
            } else if (maxLevel != 0) {
                newElements.addAll(e.flattenElements(maxLevel - 1));
            } else if (e.elements != null) {
                newElements.addAll(e.elements);
            }
        }
        return newElements;
    }

    public NamedListElement flatten(int maxLevel) {
        if (isSimpleElement()) {
            return this;
        }
        // Starts one level lower because this node's own children form the first level, so
        // flatten(1) yields a, b, h in the example above.
        return new NamedListElement(name, null, flattenElements(maxLevel - 1));
    }

    public String encode() {
        StringBuffer result = new StringBuffer();
        result.append("(");
        if (name != null) {
            result.append(name).append(" ");
        }
        if (isSimpleElement()) {
            // The extra space leaves two spaces between name and value, as in (x  5); parsing
            // trims them.
            result.append(" ").append(encode(value));
        } else if (elements != null) {
            for (NamedListElement e : elements) {
                result.append(" ").append(e.encode());
            }
        }
        result.append(")");
        return new String(result);
    }

    private static String encode(String s) {
        // Backslashes are doubled first so the escapes added afterwards are not escaped again; a b
        // becomes a\ b.
        return s.replace("\\", "\\\\").replace(" ", "\\ ").replace("(", "\\(").replace(")", "\\)");
    }

    private static String decode(String s) {
        // Undoes encode in reverse order, unescaping the doubled backslash last.
        return s.replace("\\)", ")").replace("\\(", "(").replace("\\ ", " ").replace("\\\\", "\\");
    }

    /**
     * Returns the index of the first space or closing parenthesis that no backslash escapes; for
     * a\ b) it skips the escaped space and returns 4. Throws when neither delimiter remains.
     */
    private static int findFirstUnquotedWordEnd(String s) throws Exception {
        int l = s.length();
        int p = 0;

        while (p < l) {
            int b = s.indexOf('\\', p);
            int sp = s.indexOf(' ', p);
            int pp = s.indexOf(')', p);

            if (sp < 0 && pp < 0) {
                throw new Exception("error parsing parameter set");
            }
            if (sp >= 0 && (sp < pp || pp < 0) && (sp < b || b < 0)) {
                return sp;
            } else if (pp >= 0 && (pp < sp || sp < 0) && (pp < b || b < 0)) {
                return pp;
            } else if (b == sp - 1) {
                p = sp + 1;
            } else if (b == pp - 1) {
                p = pp + 1;
            } else if (s.charAt(b + 1) == '\\') {
                p = b + 2;
            } else {
                p = b + 1;
            }
        }
        throw new Exception("error parsing parameter set");
    }

    private static int parseSimpleValue(String s) throws Exception {
        findFirstUnquotedWordEnd(s.trim());
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Parses consecutive children while the text starts with (, consuming each child's closing
     * parenthesis here because parseIt leaves it in place, and returns the rest, normally the
     * parent's ).
     */
    private static String parseElementList(String s, List<NamedListElement> l) throws Exception {
        s = s.trim();
        while (!s.isEmpty() && s.charAt(0) == '(') {
            s = parseIt(s, l);
            s = s.trim();
            if (s.isEmpty() || s.charAt(0) != ')') {
                throw new Exception("error parsing parameter set");
            }
            s = s.substring(1).trim();
        }
        return s;
    }

    private static String parseIt(String s, List<NamedListElement> l) throws Exception {
        s = s.trim();
        if (!s.isEmpty() && s.charAt(0) == '(') {
            s = s.substring(1).trim();
            if (s.isEmpty()) {
                throw new Exception("error parsing parameter set");
            }
            int np = findFirstUnquotedWordEnd(s);
            String name = s.substring(0, np);
            String value = null;
            List<NamedListElement> elements = null;
            // Skips the delimiter after the name; an element that closes right after its name, as
            // in (a), leaves nothing and is rejected.
            s = s.substring(np + 1).trim();
            if (s.isEmpty()) {
                throw new Exception("error parsing parameter set");
            }
            if (s.charAt(0) != '(') {
                np = findFirstUnquotedWordEnd(s);
                // Only values are decoded, not names. At most one value word is allowed, since the
                // next non-blank character must then be ).
                value = decode(s.substring(0, np));
                s = s.substring(np);
            } else {
                elements = new ArrayList<>();
                s = parseElementList(s, elements);
            }
            l.add(new NamedListElement(name, value, elements));
            s = s.trim();
        } else {
            throw new Exception("error parsing parameter set");
        }
        return s;
    }

    public static NamedListElement parse(String s) throws Exception {
        List<NamedListElement> l = new ArrayList<>();
        s = s.trim();
        if (!s.isEmpty() && s.charAt(0) == '(') {
            s = s.substring(1).trim();
            s = parseElementList(s, l);
            // The root sits inside one extra unnamed pair of parentheses, matching encode of a
            // root with a null name; exactly one ) may remain after the children.
            if (s.length() != 1 || s.charAt(0) != ')') {
                throw new Exception("error parsing parameter set, " + s);
            }
            return new NamedListElement(null, null, l);
        }
        throw new Exception("error parsing parameter set");
    }
}
