/*
 * A recursive-descent JSON reader plus a compact writer and typed accessors over the parsed tree.
 * parse builds a private instance holding the text and a cursor; value looks at the first
 * non-space character and hands off to objectValue, arrayValue, stringValue, literal or
 * numberValue, each of which moves the cursor past what it consumed. Nested values carry a depth
 * counter that is checked against MAX_DEPTH. The accessors read a parsed map and substitute a
 * fallback when a key is absent or, for scalars, holds another type. write walks maps, lists and
 * scalars recursively into one StringBuilder, sending every string and key through quote.
 */
package obvino.obvino_sign.core.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small JSON reader and writer. Objects become LinkedHashMap (key order kept), arrays ArrayList,
 * numbers Double, and true, false and null their Java values.
 */
public final class Json {

    /**
     * The whole input; it is never changed after construction.
     */
    private final String text;
    /**
     * Cursor into text, shared by every reader method: each one consumes characters starting at
     * pos and leaves pos just past them, and error reports pos as the offset.
     */
    private int pos;

    private Json(String text) {
        this.text = text;
    }

    /** Parses one JSON value; anything malformed, or text after the value, throws IOException. */
    public static Object parse(String text) throws IOException {
        Json parser = new Json(text);
        // Space is skipped before the mark check, so a mark is accepted at the very start or after
        // leading whitespace; value skips space again after it.
        parser.skipSpace();
        // A leading UTF-8 byte order mark is ignored.
        if (parser.pos < text.length() && text.charAt(parser.pos) == '\uFEFF') {
            parser.pos++;
        }
        // Depth starts at 0 and each container passes depth + 1 to its members, so a value inside
        // more than 512 enclosing containers is refused.
        Object value = parser.value(0);
        parser.skipSpace();
        // Trailing text fails: for "1 2", value reads 1, skipSpace stops at '2', and pos 2 is not
        // the length 3.
        if (parser.pos != text.length()) {
            throw parser.error("Unexpected text");
        }
        return value;
    }

    /** The value as an object; null gives an empty map, any other type fails the cast. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> object(Object value) {
        return value == null ? Collections.<String, Object>emptyMap() : (Map<String, Object>) value;
    }

    /**
     * get returns null both for a missing key and for an explicit JSON null, so both give the
     * shared immutable empty map, which callers must not add to.
     */
    public static Map<String, Object> object(Map<String, Object> parent, String key) {
        return object(parent.get(key));
    }

    /** The array under key; a missing key gives an empty list. */
    @SuppressWarnings("unchecked")
    public static List<Object> array(Map<String, Object> parent, String key) {
        Object value = parent.get(key);
        // A JSON null gives the immutable empty list too; any non-list value fails the cast with
        // ClassCastException.
        return value == null ? Collections.emptyList() : (List<Object>) value;
    }

    /**
     * Only a String counts; a number, null or missing key gives the fallback.
     */
    public static String string(Map<String, Object> parent, String key, String fallback) {
        Object value = parent.get(key);
        return value instanceof String ? (String) value : fallback;
    }

    /**
     * Parsed numbers are Doubles, so intValue truncates toward zero (2.9 gives 2, -2.9 gives -2)
     * and saturates at the int limits outside that range.
     */
    public static int integer(Map<String, Object> parent, String key, int fallback) {
        Object value = parent.get(key);
        return value instanceof Number ? ((Number) value).intValue() : fallback;
    }

    /**
     * Narrowing to float keeps about seven significant digits; a Boolean or string under the key
     * gives the fallback.
     */
    public static float number(Map<String, Object> parent, String key, float fallback) {
        Object value = parent.get(key);
        return value instanceof Number ? ((Number) value).floatValue() : fallback;
    }

    /**
     * Only a real Boolean counts: the string "true" or the number 1 gives the fallback.
     */
    public static boolean bool(Map<String, Object> parent, String key, boolean fallback) {
        Object value = parent.get(key);
        return value instanceof Boolean ? (Boolean) value : fallback;
    }

    /** A numeric array; null gives an empty array. */
    public static float[] numbers(Object value) {
        // Every element must be a Number: a null element throws NullPointerException and a string
        // element throws ClassCastException from the cast.
        List<Object> list = value == null ? Collections.emptyList() : asList(value);
        float[] out = new float[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((Number) list.get(i)).floatValue();
        }
        return out;
    }

    /** The numeric array under key, or the fallback when the key is missing. */
    public static float[] numbers(Map<String, Object> parent, String key, float[] fallback) {
        Object value = parent.get(key);
        // Unlike numbers(Object), a missing key or JSON null returns the fallback array object
        // itself rather than an empty array.
        return value == null ? fallback : numbers(value);
    }

    /**
     * Keeps the unchecked generic cast in one place; the cast to List is still checked at runtime.
     */
    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object value) {
        return (List<Object>) value;
    }

    /** Writes a value compactly. Whole numbers are written without a fraction. */
    public static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(value, out);
        return out.toString();
    }

    /**
     * The checks run in this order; anything that is not null, String, Number, Boolean, Map or
     * List is written as the quoted text of its toString.
     */
    @SuppressWarnings("unchecked")
    private static void write(Object value, StringBuilder out) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof String) {
            quote((String) value, out);
        } else if (value instanceof Number) {
            // Every Number goes through double, so a long beyond 2^53 loses precision before it is
            // written.
            double d = ((Number) value).doubleValue();
            // JSON has no NaN or infinity, so they are written as null, and parsing that back
            // gives null rather than a number.
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                out.append("null");
            } else if (d == Math.rint(d) && Math.abs(d) < 1e15) {
                out.append((long) d);
            } else {
                out.append(d);
            }
        } else if (value instanceof Boolean) {
            out.append(value);
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            // Keys are treated as Strings, and entries are written in the map's iteration order,
            // so a LinkedHashMap from parse keeps its key order on a round trip.
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                if (!first) out.append(',');
                first = false;
                quote(entry.getKey(), out);
                out.append(':');
                write(entry.getValue(), out);
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            boolean first = true;
            for (Object item : (List<Object>) value) {
                if (!first) out.append(',');
                first = false;
                write(item, out);
            }
            out.append(']');
        } else {
            quote(value.toString(), out);
        }
    }

    /**
     * Only the quote, the backslash and control characters below 0x20 are escaped; '/' and
     * non-ASCII characters are written as they are.
     */
    private static void quote(String s, StringBuilder out) {
        out.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"' -> out.append("\\\"");
                case '\\' -> out.append("\\\\");
                case '\n' -> out.append("\\n");
                case '\r' -> out.append("\\r");
                case '\t' -> out.append("\\t");
                default -> {
                    // Any other control character becomes a backslash, u and four lowercase hex
                    // digits, so character 0x1f is written as u001f after the backslash, which
                    // stringValue decodes back.
                    if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                    else out.append(c);
                }
            }
        }
        out.append('"');
    }

    // ---------------------------------------------------------------- Reader

    /** Nesting beyond this depth is refused, so hostile input cannot overflow the stack. */
    private static final int MAX_DEPTH = 512;

    /**
     * Builds the exception rather than throwing it, so callers write throw error(...). The offset
     * is pos at that moment, which is often one past the offending character because many callers
     * advance first.
     */
    private IOException error(String message) {
        return new IOException(message + " at offset " + pos);
    }

    /**
     * Only the four JSON whitespace characters are skipped; form feed and other Unicode spaces are
     * not, so they then fail parsing.
     */
    private void skipSpace() {
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (c != ' ' && c != '\t' && c != '\n' && c != '\r') break;
            pos++;
        }
    }

    private Object value(int depth) throws IOException {
        if (depth > MAX_DEPTH) throw error("Nesting too deep");
        skipSpace();
        if (pos >= text.length()) throw error("Unexpected end");
        // The first character alone picks the reader, and literal then checks the whole word, so
        // "nul" fails with Unexpected literal.
        char c = text.charAt(pos);
        switch (c) {
            case '{':
                return objectValue(depth);
            case '[':
                return arrayValue(depth);
            case '"':
                return stringValue();
            case 't':
                return literal("true", Boolean.TRUE);
            case 'f':
                return literal("false", Boolean.FALSE);
            case 'n':
                return literal("null", null);
            default:
                // A leading '+' or '.' is rejected here, even though numberValue accepts those
                // characters later in the token.
                if (c == '-' || (c >= '0' && c <= '9')) return numberValue();
                throw error("Unexpected character '" + c + "'");
        }
    }

    private Object literal(String word, Object result) throws IOException {
        // Only the word itself is matched, so "truex" consumes "true" and the leftover x fails in
        // the caller, as trailing text at the top level or as Expected ',' or ']' inside an array.
        if (!text.startsWith(word, pos)) throw error("Unexpected literal");
        pos += word.length();
        return result;
    }

    private Map<String, Object> objectValue(int depth) throws IOException {
        Map<String, Object> map = new LinkedHashMap<>();
        // Steps over the '{' that value has already seen.
        pos++;
        skipSpace();
        if (pos < text.length() && text.charAt(pos) == '}') {
            pos++;
            return map;
        }
        while (true) {
            skipSpace();
            // Keys must be quoted strings; a bare name fails here.
            if (pos >= text.length() || text.charAt(pos) != '"') throw error("Expected a key");
            String key = stringValue();
            skipSpace();
            if (pos >= text.length() || text.charAt(pos) != ':') throw error("Expected ':'");
            pos++;
            // A repeated key overwrites the earlier value but keeps its first position:
            // {"a":1,"b":2,"a":3} gives a=3 then b=2.
            map.put(key, value(depth + 1));
            skipSpace();
            if (pos >= text.length()) throw error("Unexpected end");
            // pos moves past the separator before it is checked, so after ',' the loop expects
            // another key, and a trailing comma as in {"a":1,} fails with Expected a key.
            char c = text.charAt(pos++);
            if (c == '}') return map;
            if (c != ',') throw error("Expected ',' or '}'");
        }
    }

    private List<Object> arrayValue(int depth) throws IOException {
        List<Object> list = new ArrayList<>();
        pos++;
        skipSpace();
        if (pos < text.length() && text.charAt(pos) == ']') {
            pos++;
            return list;
        }
        while (true) {
            // A trailing comma as in [1,] sends ']' to value, which fails with Unexpected
            // character.
            list.add(value(depth + 1));
            skipSpace();
            if (pos >= text.length()) throw error("Unexpected end");
            char c = text.charAt(pos++);
            if (c == ']') return list;
            if (c != ',') throw error("Expected ',' or ']'");
        }
    }

    private String stringValue() throws IOException {
        StringBuilder out = new StringBuilder();
        // Skips the opening quote. Raw characters, including newlines and other control
        // characters, are accepted and copied as they are.
        pos++;
        while (true) {
            if (pos >= text.length()) throw error("Unterminated string");
            char c = text.charAt(pos++);
            if (c == '"') return out.toString();
            if (c != '\\') {
                out.append(c);
                continue;
            }
            if (pos >= text.length()) throw error("Unterminated string");
            char e = text.charAt(pos++);
            switch (e) {
                // An escaped '/' is accepted, as JSON allows.
                case '"', '\\', '/' -> out.append(e);
                case 'b' -> out.append('\b');
                case 'f' -> out.append('\f');
                case 'n' -> out.append('\n');
                case 'r' -> out.append('\r');
                case 't' -> out.append('\t');
                case 'u' -> {
                    // Exactly four hex digits must follow, and each is appended as one char, so a
                    // surrogate pair arrives as two escapes that join into one code point in the
                    // result.
                    if (pos + 4 > text.length()) throw error("Bad escape");
                    try {
                        out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    } catch (NumberFormatException ex) {
                        throw error("Bad escape");
                    }
                    pos += 4;
                }
                default -> throw error("Bad escape");
            }
        }
    }

    private Double numberValue() throws IOException {
        int start = pos;
        // Scans greedily over digits, '.', exponent letters and signs, then leaves it to
        // Double.valueOf to judge the token: "1e5" gives 100000.0, while "1-2" reaches valueOf
        // whole and fails as Bad number.
        if (text.charAt(pos) == '-') pos++;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if ((c >= '0' && c <= '9') || c == '.' || c == 'e' || c == 'E' || c == '+' || c == '-') pos++;
            else break;
        }
        try {
            // Every number becomes a Double, integers included, so callers read numbers through
            // Number.
            return Double.valueOf(text.substring(start, pos));
        } catch (NumberFormatException e) {
            throw error("Bad number");
        }
    }
}
