/*
 * Checks that Config clamps its values and keeps them across new instances on the same game
 * directory, including a settings file edited by hand, and that SignSpec turns its pipe-separated
 * text back and forth and splits text into at most four lines.
 */
package obvino.obvino_sign.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import obvino.obvino_sign.core.sign.SignSpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The settings as MarumaSign.init reads them at each start, and the sign text's rules. */
class SettingsAndSignTextTest {
    /**
     * JUnit gives each test a fresh empty directory, so there is no settings file from an earlier
     * run.
     */
    @TempDir
    File gameDir;

    @Test
    void settingsAreClampedAndKeptAcrossARestart() throws Exception {
        Config config = new Config(gameDir);
        config.setMaxThreads(50);
        config.setVolume(-5);
        // A path with backslashes and quotes checks that the saved text is escaped and read back
        // unchanged.
        config.setLastDirectory("C:\\pictures \"new\"");

        Config restarted = new Config(gameDir);
        assertEquals(Config.MAX_THREADS, restarted.getMaxThreads());
        assertEquals(0, restarted.getVolume());
        assertEquals("C:\\pictures \"new\"", restarted.getLastDirectory());

        // A file edited by hand is clamped on reading; a missing key keeps its default.
        Path file = gameDir.toPath().resolve("config/obvino_sign.json");
        // The hand-written file puts spaces around a colon and leaves out the last-directory key
        // entirely.
        Files.writeString(file, "{ \"Volume\" : 500, \"MaxThreads\": 0 }");
        Config edited = new Config(gameDir);
        assertEquals(Config.MIN_THREADS, edited.getMaxThreads());
        assertEquals(100, edited.getVolume());
        assertEquals("", edited.getLastDirectory());
    }

    @Test
    void signTextRoundTripsAndSplitsIntoFourLines() {
        String text = "http://127.0.0.1:1/a.png|1.5|-.25|0|2|2|90|0|0";
        assertEquals(text, SignSpec.parse(text).toText());
        // In the expected text the '|' inside the link is dropped, 0.5 loses its leading zero,
        // 1.23456 rounds to three decimals, and NaN is written as 0.
        assertEquals("ab|.5|-1|1.235|1|1|0|0|0",
                new SignSpec("a|b", 0.5f, -1f, 1.23456f, 1, 1, 0, Float.NaN, 0).toText());
        // An empty last field and a non-numeric last field each make parse return null.
        assertNull(SignSpec.parse("http://x/a.png|1|2|3|4|5|6|7|"));
        assertNull(SignSpec.parse("http://x/a.png|1|2|3|4|5|6|7|eight"));

        // Ten characters at three per line give four lines whose last two are short: 012, 345, 67,
        // 89.
        assertArrayEquals(new String[] {"012", "345", "67", "89"}, SignSpec.splitLines("0123456789", 3));
        // Thirteen characters do not fit in four lines of three, so the result is null.
        assertNull(SignSpec.splitLines("0123456789abc", 3));
    }
}
