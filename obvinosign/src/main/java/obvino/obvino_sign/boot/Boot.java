package obvino.obvino_sign.boot;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import obvino.obvino_sign.core.MarumaSign;

/**
 * Loader-neutral bootstrap. Looks up the target for the running loader and Minecraft version in
 * targets.properties and starts that target's Entry class by name, so no target is referenced here
 * literally.
 */
public final class Boot
{
    /**
     * Set before any check below, so a failed or unsupported start is never retried.
     */
    private static boolean started;

    private Boot()
    {
    }

    /** Starts the mod for the host loader at the running minecraftVersion, once. */
    public static synchronized void start(String loaderName, String minecraftVersion)
    {
        // Only the first call does anything, even when several mod entry classes call start.
        if (started)
        {
            return;
        }
        started = true;

        if (minecraftVersion == null)
        {
            MarumaSign.LOGGER.error("Could not detect the Minecraft version. MarumaSign is disabled.");
            return;
        }

        // The key is the loader and version joined by a dot. For example, loader "forge" and
        // version "1.12.2" give the key "forge.1.12.2", and its value names the target package.
        String target = loadTable().getProperty(loaderName + '.' + minecraftVersion);
        if (target == null)
        {
            MarumaSign.LOGGER.error("MarumaSign does not support Minecraft " + minecraftVersion + " on " + loaderName + '.');
            return;
        }

        try
        {
            // For example, target "v1" loads obvino.obvino_sign.forge.v1.Entry and calls its
            // public static no-argument start(). LinkageError covers a target built against
            // classes this game lacks.
            Class.forName("obvino.obvino_sign." + loaderName + '.' + target + ".Entry")
                    .getMethod("start").invoke(null);
        }
        catch (ReflectiveOperationException | LinkageError e)
        {
            MarumaSign.LOGGER.error("Failed to start MarumaSign for Minecraft " + minecraftVersion + " on " + loaderName, e);
        }
    }

    private static Properties loadTable()
    {
        Properties table = new Properties();
        InputStream stream = Boot.class.getResourceAsStream("/obvino_sign/targets.properties");
        // A missing table gives an empty one, so every version is then reported as unsupported.
        if (stream == null)
        {
            return table;
        }

        try
        {
            try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8))
            {
                table.load(reader);
            }
        }
        catch (IOException e)
        {
            // Entries read before the error stay in the table and are still used.
            MarumaSign.LOGGER.error("Failed to load the target table", e);
        }

        return table;
    }

    /**
     * Reads a public static field by name and returns its string form, or null if the class, field, or
     * value is missing.
     */
    static String staticField(String className, String fieldName)
    {
        try
        {
            Object value = Class.forName(className).getField(fieldName).get(null);
            return value == null ? null : value.toString();
        }
        catch (ReflectiveOperationException | LinkageError e)
        {
            return null;
        }
    }

    /**
     * Calls a chain of public accessor methods, starting with a static one, and returns the final
     * value's string form, or null if any link is missing.
     */
    static String staticChain(String className, String... methodNames)
    {
        try
        {
            // Starts as null so that the first invoke calls a static method. Each later method is
            // looked up on the runtime class of the previous result.
            Object value = null;
            Class<?> type = Class.forName(className);
            for (String name : methodNames)
            {
                Method method = type.getMethod(name);
                value = method.invoke(value);
                if (value == null)
                {
                    // Any null link ends the chain with null rather than an exception.
                    return null;
                }
                type = value.getClass();
            }
            return value == null ? null : value.toString();
        }
        catch (ReflectiveOperationException | LinkageError e)
        {
            return null;
        }
    }

    /**
     * Captures the first string value of an "id" key, up to the next double quote.
     */
    private static final Pattern VERSION_ID = Pattern.compile("\"id\"\\s*:\\s*\"([^\"]+)\"");

    /** Last-resort fallback: reads the "id" entry of version.json from the classpath. */
    static String fromVersionJson()
    {
        InputStream stream = Boot.class.getClassLoader().getResourceAsStream("version.json");
        if (stream == null)
        {
            return null;
        }

        try
        {
            try
            {
                // Only the first read is searched, at most 4096 bytes.
                byte[] bytes = new byte[4096];
                int read = stream.read(bytes);
                if (read <= 0)
                {
                    return null;
                }

                Matcher match = VERSION_ID.matcher(new String(bytes, 0, read, StandardCharsets.UTF_8));
                return match.find() ? match.group(1) : null;
            }
            finally
            {
                stream.close();
            }
        }
        catch (IOException e)
        {
            return null;
        }
    }
}
