/*
 * Finds a directory that holds both ffmpeg and ffprobe and caches the two paths in static fields.
 * The first call to any synchronized accessor runs search once. Directories are tried in this
 * order: the marumasign.ffmpeg system property, two folders under the game directory, each PATH
 * entry, then fixed install locations. The first directory whose ffmpeg runs with -version and
 * exits 0 wins, and later calls return the cached result whether or not anything was found.
 */
package obvino.obvino_sign.core.media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import obvino.obvino_sign.core.MarumaSign;

/**
 * Locates the ffmpeg/ffprobe executables in the configured directory, the game
 * directory, PATH and common install locations.
 */
public final class Ffmpeg {

    /**
     * Decides whether executable names get the .exe suffix and which fixed locations are tried.
     */
    private static final boolean WINDOWS =
            System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");

    /**
     * Set before scanning, so a search that found nothing is not repeated; nothing here resets it.
     */
    private static boolean searched;
    private static File ffmpeg;
    private static File ffprobe;

    private Ffmpeg() {
    }

    public static synchronized boolean isAvailable() {
        search();
        return ffmpeg != null && ffprobe != null;
    }

    /** The resolved ffmpeg path, or null. Only valid when {@link #isAvailable()}. */
    static synchronized File ffmpeg() {
        search();
        return ffmpeg;
    }

    static synchronized File ffprobe() {
        search();
        return ffprobe;
    }

    private static String executable(final String name) {
        return WINDOWS ? name + ".exe" : name;
    }

    /**
     * Must run under the class lock; each of its three callers is static synchronized.
     */
    private static void search() {
        if (searched) {
            return;
        }
        searched = true;
        final List<File> directories = new ArrayList<>();
        final String configured = System.getProperty("marumasign.ffmpeg");
        if (configured != null && !configured.isEmpty()) {
            final File file = new File(configured);
            // The property may name the directory or a file inside it; for example,
            // /tools/ffmpeg/ffmpeg gives /tools/ffmpeg. getParentFile can return null, and the
            // loop skips null entries.
            directories.add(file.isDirectory() ? file : file.getParentFile());
        }
        if (MarumaSign.platform() != null) {
            directories.add(new File(MarumaSign.platform().gameDirectory(), "marumasign/ffmpeg"));
            directories.add(new File(MarumaSign.platform().gameDirectory(), "marumasign/ffmpeg/bin"));
        }
        final String path = System.getenv("PATH");
        if (path != null) {
            for (final String entry : path.split(File.pathSeparator)) {
                if (!entry.isEmpty()) {
                    directories.add(new File(entry));
                }
            }
        }
        // Common install locations.
        if (WINDOWS) {
            directories.add(new File("C:\\ffmpeg\\bin"));
            directories.add(new File(System.getenv("ProgramFiles") == null ? "C:\\Program Files"
                    : System.getenv("ProgramFiles"), "ffmpeg\\bin"));
        } else {
            directories.add(new File("/opt/homebrew/bin"));
            directories.add(new File("/usr/local/bin"));
            directories.add(new File("/usr/bin"));
        }
        for (final File directory : directories) {
            if (directory == null) {
                continue;
            }
            final File candidate = new File(directory, executable("ffmpeg"));
            final File probe = new File(directory, executable("ffprobe"));
            if (candidate.isFile() && probe.isFile()) {
                // Only ffmpeg is started; ffprobe merely has to exist in the same directory.
                if (runs(candidate)) {
                    ffmpeg = candidate;
                    ffprobe = probe;
                    MarumaSign.LOGGER.info("FFmpeg found: " + candidate);
                    return;
                }
            }
        }
        MarumaSign.LOGGER.info("FFmpeg was not found. Videos and audio cannot be played.");
    }

    /** Proves the binary actually starts. */
    private static boolean runs(final File executable) {
        try {
            final Process process = new ProcessBuilder(executable.getPath(), "-version")
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.PIPE)
                    .start();
            // stdin is closed so the program sees the end of its input.
            process.getOutputStream().close();
            final byte[] buffer = new byte[4096];
            while (process.getInputStream().read(buffer) >= 0) {
                // drain so the process cannot block on a full pipe
            }
            // waitFor returns false after 10 seconds, and the short-circuit then skips exitValue,
            // which throws for a process that is still running. Any exception, such as a missing
            // execute permission, counts as not runnable.
            return process.waitFor(10, TimeUnit.SECONDS) && process.exitValue() == 0;
        } catch (final Exception e) {
            return false;
        }
    }
}
