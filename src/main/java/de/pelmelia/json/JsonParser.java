/*
 * Parses JSON text by recursive descent over a string held in fields, with pos as the cursor that
 * every helper advances. parse resets the cursor, and parseValue dispatches on the first non-blank
 * character to the object, array, string, literal or number reader. Those readers call parseValue
 * again for nested values. Every character read goes through peek, so truncated text ends in an
 * exception with a position instead of an index error. Because text and pos are fields, one
 * instance parses one text at a time.
 */
package de.pelmelia.json;

/**
 * Reads standard JSON text into a JsonObject. White space between tokens is skipped; anything
 * that is not JSON, or text after the value, makes parse throw.
 */
public class JsonParser {
    /**
     * The text being parsed and the index of the next unread character; each parse call resets
     * both.
     */
    private String text;
    private int pos;

    public JsonParser() {
    }

    public JsonObject parse(String json) throws Exception {
        if (json == null) {
            throw new Exception("No JSON text");
        }
        text = json;
        pos = 0;
        JsonObject result = parseValue();
        skipWhiteSpace();
        // Only white space may follow the value, so "1 2" fails at position 2.
        if (pos < text.length()) {
            throw error("Unexpected text after the value");
        }
        return result;
    }

    private JsonObject parseValue() throws Exception {
        skipWhiteSpace();
        char c = peek();
        switch (c) {
            case '{':
                return parseObject();
            case '[':
                return parseArray();
            case '"':
                return JsonObject.of(parseString());
            case 't':
                expect("true");
                return JsonObject.of(true);
            case 'f':
                expect("false");
                return JsonObject.of(false);
            case 'n':
                expect("null");
                // A null literal becomes a fresh node of kind NULL, which encodes back as null.
                return new JsonObject();
            default:
                if (c == '-' || (c >= '0' && c <= '9')) {
                    return parseNumber();
                }
                throw error("Unexpected character '" + c + "'");
        }
    }

    private JsonObject parseObject() throws Exception {
        JsonObject object = JsonObject.container(false);
        // Skips the opening brace, which parseValue only peeked at.
        pos++;
        skipWhiteSpace();
        if (peek() == '}') {
            pos++;
            return object;
        }
        while (true) {
            skipWhiteSpace();
            // After a comma the next token must be a key, so a trailing comma as in {"a":1,} fails
            // here.
            if (peek() != '"') {
                throw error("Expected a key");
            }
            String key = parseString();
            skipWhiteSpace();
            if (peek() != ':') {
                throw error("Expected ':'");
            }
            pos++;
            // A repeated key replaces the earlier value through the put in addAttribute.
            object.addAttribute(key, parseValue());
            skipWhiteSpace();
            char c = peek();
            // The separator is consumed before it is checked, so an error position points just
            // past it.
            pos++;
            if (c == '}') {
                return object;
            }
            if (c != ',') {
                throw error("Expected ',' or '}'");
            }
        }
    }

    private JsonObject parseArray() throws Exception {
        JsonObject array = JsonObject.container(true);
        pos++;
        skipWhiteSpace();
        if (peek() == ']') {
            pos++;
            return array;
        }
        while (true) {
            // After a trailing comma as in [1,], parseValue reaches the ']' and fails with an
            // unexpected character.
            array.addElement(parseValue());
            skipWhiteSpace();
            char c = peek();
            pos++;
            if (c == ']') {
                return array;
            }
            if (c != ',') {
                throw error("Expected ',' or ']'");
            }
        }
    }

    private String parseString() throws Exception {
        StringBuilder sb = new StringBuilder();
        pos++;
        while (true) {
            char c = peek();
            pos++;
            if (c == '"') {
                return sb.toString();
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = peek();
            pos++;
            switch (e) {
                case '"': sb.append('"'); break;
                case '\\': sb.append('\\'); break;
                case '/': sb.append('/'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    if (pos + 4 > text.length()) {
                        throw error("Bad unicode escape");
                    }
                    try {
                        sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    } catch (NumberFormatException ex) {
                        throw error("Bad unicode escape");
                    }
                    pos += 4;
                    break;
                default:
                    throw error("Bad escape '\\" + e + "'");
            }
        }
    }

    private JsonObject parseNumber() throws Exception {
        int start = pos;
        // Takes the longest run of number characters and leaves checking to the parse calls below,
        // so a lone "-" fails in Double.parseDouble and is reported as a bad number.
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
        String number = text.substring(start, pos);
        try {
            // Whole numbers become an Integer when they fit, as 12 does, and otherwise a Long, as
            // 3000000000 does. A number beyond long range makes parseLong throw and is reported as
            // a bad number. Anything with a fraction or exponent becomes a Double, so 1.5e3 gives
            // 1500.0.
            if (number.matches("-?\\d+")) {
                long l = Long.parseLong(number);
                if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                    return JsonObject.of((int) l);
                }
                return JsonObject.of(l);
            }
            return JsonObject.of(Double.parseDouble(number));
        } catch (NumberFormatException e) {
            throw error("Bad number '" + number + "'");
        }
    }

    private void expect(String word) throws Exception {
        // The whole word must match, so "nul" or "tru" fail here.
        if (!text.startsWith(word, pos)) {
            throw error("Expected '" + word + "'");
        }
        pos += word.length();
    }

    private char peek() throws Exception {
        if (pos >= text.length()) {
            throw error("Unexpected end of text");
        }
        return text.charAt(pos);
    }

    private void skipWhiteSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private Exception error(String message) {
        return new Exception(message + " at position " + pos);
    }
}
