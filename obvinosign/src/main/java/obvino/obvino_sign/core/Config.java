/*
 * Holds three settings in memory and mirrors them to a JSON file under the game directory. The
 * constructor loads the file if it exists and otherwise writes the defaults. Each setter clamps or
 * normalizes its value and rewrites the whole file, although setLastDirectory skips the write when
 * the value is unchanged. Parsing uses regular expressions rather than a JSON library. I/O and
 * parse failures are only logged, and any values parsed before the failure are kept.
 */
package obvino.obvino_sign.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mod settings persisted to config/obvino_sign.json: MaxThreads, Volume and LastDirectory. Absent
 * keys keep their defaults, and unknown keys are ignored.
 */
public final class Config
{
    public static final int MIN_THREADS = 1;
    public static final int MAX_THREADS = 32;

    private final File file;

    private int maxThreads = 5;
    private String lastDirectory = "";
    private int volume = 100;

    Config(File gameDirectory)
    {
        this.file = new File(new File(gameDirectory, "config"), "obvino_sign.json");

        if (file.exists())
        {
            deserialize();
        }
        else
        {
            serialize();
        }
    }

    public void setMaxThreads(int value)
    {
        // Clamps into 1..32, so 0 becomes 1 and 100 becomes 32.
        maxThreads = Math.max(MIN_THREADS, Math.min(MAX_THREADS, value));
        serialize();
    }

    public int getMaxThreads()
    {
        return maxThreads;
    }

    public int getVolume()
    {
        return volume;
    }

    public void setVolume(int value)
    {
        volume = Math.max(0, Math.min(100, value));
        serialize();
    }

    public String getLastDirectory()
    {
        return lastDirectory;
    }

    public void setLastDirectory(String value)
    {
        if (value == null)
        {
            value = "";
        }

        // Skips the disk write when nothing changed, with null already turned into an empty
        // string.
        if (value.equals(lastDirectory))
        {
            return;
        }

        lastDirectory = value;
        serialize();
    }

    private static final Pattern MAX_THREADS_PATTERN =
            Pattern.compile("\"MaxThreads\"\\s*:\\s*(-?\\d+)");
    private static final Pattern VOLUME_PATTERN =
            Pattern.compile("\"Volume\"\\s*:\\s*(-?\\d+)");
    /**
     * Captures a quoted string that may contain backslash escapes, so an escaped quote inside the
     * path does not end the match.
     */
    private static final Pattern LAST_DIRECTORY_PATTERN =
            Pattern.compile("\"LastDirectory\"\\s*:\\s*\"((?:\\\\.|[^\"\\\\])*)\"");

    private void deserialize()
    {
        try
        {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);

            Matcher match = MAX_THREADS_PATTERN.matcher(json);
            if (match.find())
            {
                // Integer.parseInt throws for digit runs beyond int range, and the
                // RuntimeException catch below then logs it and leaves the later keys unread.
                maxThreads = Math.max(MIN_THREADS, Math.min(MAX_THREADS, Integer.parseInt(match.group(1))));
            }

            match = VOLUME_PATTERN.matcher(json);
            if (match.find())
            {
                volume = Math.max(0, Math.min(100, Integer.parseInt(match.group(1))));
            }

            match = LAST_DIRECTORY_PATTERN.matcher(json);
            if (match.find())
            {
                // Reverses the quote and backslash escaping that serialize applies; other escape
                // sequences stay as written.
                lastDirectory = match.group(1).replace("\\\"", "\"").replace("\\\\", "\\");
            }
        }
        catch (IOException | RuntimeException e)
        {
            MarumaSign.LOGGER.error("Failed to deserialize config", e);
        }
    }

    private void serialize()
    {
        try
        {
            File parent = file.getParentFile();
            // Creates the config directory on the first write, and a failed mkdirs is reported as
            // an IOException.
            if (parent != null && !parent.isDirectory() && !parent.mkdirs())
            {
                throw new IOException("Cannot create directory: " + parent);
            }

            // Backslashes are escaped before quotes so the backslashes added in front of quotes
            // are not doubled again.
            String json = "{\"MaxThreads\":" + maxThreads
                    + ",\"Volume\":" + volume
                    + ",\"LastDirectory\":\"" + lastDirectory.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";

            Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException | RuntimeException e)
        {
            MarumaSign.LOGGER.error("Failed to serialize config", e);
        }
    }
}
