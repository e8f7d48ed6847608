package obvino.obvino_sign.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

/**
 * Chat-string localization from embedded resources. Lookup order is the selected language,
 * chat.properties under the selected code, chat.properties under that code's alias, the en_us file,
 * chat.properties under en_us, then the key itself.
 */
public final class Lang
{
    private static final String DEFAULT_LANGUAGE = "en_us";

    /**
     * Loaded once at class initialization; the en_us and chat tables never change afterwards.
     */
    private static final Properties fallback = load(DEFAULT_LANGUAGE);
    private static final Properties chat = load("chat");

    private static Properties current = fallback;
    private static String currentCode = DEFAULT_LANGUAGE;

    private Lang()
    {
    }

    private static Properties load(String name)
    {
        Properties properties = new Properties();
        InputStream stream = Lang.class.getResourceAsStream("/obvino_sign/lang/" + name + ".properties");
        if (stream == null)
        {
            // Returns null rather than an empty table, so select can tell that the code has no
            // file.
            return null;
        }

        try
        {
            try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8))
            {
                properties.load(reader);
            }
        }
        catch (IOException e)
        {
            MarumaSign.LOGGER.error("Failed to load language: " + name, e);
        }

        return properties;
    }

    /** Switches to the given code; a language without its own file uses an empty table. */
    public static synchronized void select(String code)
    {
        // A null code selects en_us. Codes are lowercased, so "EN_US" matches "en_us".
        code = code == null ? DEFAULT_LANGUAGE : code.toLowerCase(Locale.ROOT);
        // Selecting the current code again skips reloading from resources.
        if (code.equals(currentCode))
        {
            return;
        }

        currentCode = code;
        Properties loaded = load(code);
        // A missing file gives an empty table, so get falls through to chat.properties and then
        // en_us.
        current = loaded != null ? loaded : new Properties();
    }

    public static synchronized String get(String key)
    {
        String value = current.getProperty(key);
        if (value == null)
        {
            // chat.properties keys carry the language code as a prefix, such as
            // "<code>.text.write_mode".
            value = chat.getProperty(currentCode + '.' + key);
        }

        if (value == null)
        {
            // An "alias.<code>" entry names another code whose chat entries are tried next.
            String alias = chat.getProperty("alias." + currentCode);
            if (alias != null)
            {
                value = chat.getProperty(alias + '.' + key);
            }
        }

        if (value == null)
        {
            value = fallback.getProperty(key);
        }

        if (value == null)
        {
            value = chat.getProperty(DEFAULT_LANGUAGE + '.' + key);
        }

        // Returning the key keeps the result non-null even when no table has the string.
        return value != null ? value : key;
    }

    /** Formats the localized string with the ROOT locale. */
    public static String get(String key, Object... args)
    {
        // ROOT keeps the number formatting independent of the system locale.
        return String.format(Locale.ROOT, get(key), args);
    }
}
