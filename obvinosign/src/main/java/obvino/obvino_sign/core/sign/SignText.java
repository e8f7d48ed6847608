/*
 * Reduces sign content that may be JSON text components to plain text. Strings that do not start
 * like JSON come back unchanged. Otherwise the parsed tree is flattened, and if Json.parse throws
 * IOException, a regex collects the "text" values instead.
 */
package obvino.obvino_sign.core.sign;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import obvino.obvino_sign.core.util.Json;

public final class SignText {
    /**
     * Matches a text key, quoted or not, followed by a double-quoted value that may contain
     * backslash escapes; group 1 is the still-escaped content.
     */
    private static final Pattern TEXT_FIELD =
            Pattern.compile("\"?text\"?\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private SignText() {
    }

    public static String plain(String raw) {
        if (raw == null || raw.isEmpty()) {
            return "";
        }
        char first = raw.charAt(0);
        if (first != '{' && first != '[' && first != '"') {
            return raw;
        }
        try {
            StringBuilder builder = new StringBuilder();
            flatten(Json.parse(raw), builder);
            return builder.toString();
        } catch (IOException exception) {
            Matcher matcher = TEXT_FIELD.matcher(raw);
            StringBuilder builder = new StringBuilder();
            boolean found = false;
            while (matcher.find()) {
                found = true;
                // Only \" and \\ are unescaped; other escape sequences stay as written.
                builder.append(matcher.group(1).replace("\\\"", "\"").replace("\\\\", "\\"));
            }
            // With no text field found, the input is returned unchanged.
            return found ? builder.toString() : raw;
        }
    }

    @SuppressWarnings("unchecked")
    private static void flatten(Object value, StringBuilder builder) {
        if (value instanceof String) {
            builder.append((String) value);
        } else if (value instanceof List) {
            for (Object item : (List<Object>) value) {
                flatten(item, builder);
            }
        } else if (value instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) value;
            Object text = map.get("text");
            if (text instanceof String) {
                builder.append((String) text);
            }
            flatten(map.get("extra"), builder);
        }
    }
}
