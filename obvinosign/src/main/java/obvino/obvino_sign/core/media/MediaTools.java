/*
 * Runs the ffmpeg and ffprobe binaries from Ffmpeg as child processes and reads their standard
 * output: isPlayable parses ffprobe's stream list, and thumbnail decodes the single PNG ffmpeg
 * writes to stdout. Both check Ffmpeg.isAvailable first and return false or null rather than
 * failing when the tool is missing, the file isn't there or the run exits non-zero. run is shared
 * by both and bounds each run to 30 seconds.
 */
package obvino.obvino_sign.core.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import obvino.obvino_sign.core.net.Http;

/**
 * Media helpers for the menu, through ffmpeg and ffprobe: a thumbnail of a media file or link,
 * whether a local file is playable, and which file names look like media.
 */
public final class MediaTools {

    /** Lower case, as the callers lower-case names before asking. */
    private static final String[] EXTENSIONS = {
            ".mp4", ".m4v", ".mov", ".webm", ".mkv", ".avi", ".flv", ".wmv", ".mpg", ".mpeg", ".ts",
            ".ogv", ".mp3", ".wav", ".ogg", ".oga", ".opus", ".flac", ".m4a", ".aac"
    };

    /** A media thumbnail is bounded like a played frame. */
    private static final int MAX_THUMBNAIL_SIZE = 1280;

    private MediaTools() {
    }

    /**
     * endsWith is case-sensitive, so the name must already be lower case for a match.
     */
    public static boolean hasMediaExtension(final String name) {
        for (final String extension : EXTENSIONS) {
            if (name.endsWith(extension)) return true;
        }
        return false;
    }

    /** Whether ffprobe finds a video or audio stream in the local file. */
    public static boolean isPlayable(final File file) throws IOException {
        if (!Ffmpeg.isAvailable() || !file.isFile()) return false;
        // ffprobe prints one codec_type line per stream, with no section wrappers; a non-zero exit
        // makes run return nothing, so the answer is false.
        final String streams = new String(run(Arrays.asList(Ffmpeg.ffprobe().getPath(), "-v", "error",
                "-show_entries", "stream=codec_type", "-of", "default=noprint_wrappers=1",
                file.getAbsolutePath())), "UTF-8");
        return streams.contains("codec_type=video") || streams.contains("codec_type=audio");
    }

    /**
     * The first video frame of a local file or http(s) link, or null when ffmpeg is missing or
     * the source has no picture.
     */
    public static BufferedImage thumbnail(final String source) throws IOException {
        if (!Ffmpeg.isAvailable()) return null;
        // Links go to ffmpeg as given and local paths are made absolute; a local path that isn't a
        // file returns null without running anything.
        final boolean link = Http.isHttpUrl(source);
        if (!link && !new File(source).isFile()) return null;
        final List<String> command = new ArrayList<>(Arrays.asList(Ffmpeg.ffmpeg().getPath(),
                "-hide_banner", "-loglevel", "error", "-nostdin"));
        // The protocol whitelist is added only for links, using MediaPlayer.PROTOCOLS.
        if (link) command.addAll(Arrays.asList("-protocol_whitelist", MediaPlayer.PROTOCOLS));
        // Takes the first video stream only, so a source with none makes ffmpeg fail and the
        // result null; width is capped at 1280 and -2 keeps the aspect ratio with an even height,
        // so 1920x1080 becomes 1280x720 and 640x360 stays as it is.
        command.addAll(Arrays.asList("-i", link ? source : new File(source).getAbsolutePath(),
                "-map", "0:v:0", "-frames:v", "1",
                "-vf", "scale='min(" + MAX_THUMBNAIL_SIZE + ",iw)':-2",
                "-f", "image2pipe", "-c:v", "png", "-"));
        final byte[] png = run(command);
        // ImageIO.read can also return null when the bytes aren't a readable image.
        return png.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(png));
    }

    /** Runs a tool to its end and returns its standard output; stderr is drained and dropped. */
    private static byte[] run(final List<String> command) throws IOException {
        final Process process = new ProcessBuilder(command).start();
        // Closing stdin means the tool can't wait for input.
        process.getOutputStream().close();
        MediaPlayer.drain(process.getErrorStream(), null);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final IOException[] readError = new IOException[1];
        // Stdout is read on its own thread while waitFor blocks, so a full pipe can't stall the
        // child before it exits; the one-element array carries a read error out of the lambda.
        final Thread reader = new Thread(() -> {
            try (InputStream input = process.getInputStream()) {
                final byte[] buffer = new byte[8192];
                for (int read; (read = input.read(buffer)) >= 0; ) {
                    out.write(buffer, 0, read);
                }
            } catch (final IOException e) {
                readError[0] = e;
            }
        }, "ffmpeg-output");
        // A daemon thread can't keep the JVM alive if it is still reading.
        reader.setDaemon(true);
        reader.start();
        try {
            // After 30 seconds the child is killed and the call fails.
            if (!process.waitFor(30, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                throw new IOException("ffmpeg timed out");
            }
            // Once the process has exited, join waits for the reader to copy the last of the
            // output before out is read.
            reader.join();
        } catch (final InterruptedException e) {
            process.destroyForcibly();
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted");
        }
        if (readError[0] != null) throw readError[0];
        // A non-zero exit gives an empty array rather than an exception, which both callers treat
        // as no result.
        return process.exitValue() == 0 ? out.toByteArray() : new byte[0];
    }
}
