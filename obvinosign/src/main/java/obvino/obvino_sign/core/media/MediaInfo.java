/*
 * Runs ffprobe on a media url and fills a MediaInfo from its key=value output. probe reads the
 * lines in order and tracks the current stream section from each codec_type line. It keeps size,
 * frame count and frame rate from the first video stream only, and takes the duration from the
 * container. A daemon watchdog kills ffprobe after 30 seconds so the read cannot hang; once the
 * output ends, probe waits for exit and rejects failures, media without streams and video of
 * unknown size.
 */
package obvino.obvino_sign.core.media;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Stream information gathered by ffprobe before playback starts.
 */
final class MediaInfo {

    boolean hasVideo;
    boolean hasAudio;
    int width;
    int height;
    double frameRate;

    /** Seconds; {@code 0} when the container does not state one. */
    double duration;

    /** Frames reported by the demuxer; {@code 0} when unknown. */
    long frameCount;

    /**
     * A video without audio that is a single frame, or that has neither a frame
     * rate nor a duration.
     */
    boolean isStillImage() {
        // Example: a PNG probed as one video stream with nb_frames 1 counts as still, while a
        // video that has audio never does.
        return this.hasVideo && !this.hasAudio
                && (this.frameCount == 1 || (this.frameRate <= 0 && this.duration <= 0));
    }

    /**
     * Parses ffprobe rates such as 30000/1001, which gives about 29.97. A zero denominator, as in
     * 0/0, or text such as N/A yields 0.
     */
    private static double parseRate(final String value) {
        try {
            final int slash = value.indexOf('/');
            if (slash < 0) {
                return Double.parseDouble(value);
            }
            final double den = Double.parseDouble(value.substring(slash + 1));
            if (den == 0) {
                return 0;
            }
            return Double.parseDouble(value.substring(0, slash)) / den;
        } catch (final NumberFormatException e) {
            return 0;
        }
    }

    private static double parseNumber(final String value) {
        try {
            return Double.parseDouble(value);
        } catch (final NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Runs ffprobe on the url; stream fields come from the first video stream,
     * the duration from the container.
     */
    static MediaInfo probe(final String url) throws IOException {
        // Requires Ffmpeg.isAvailable() to be true, since the executable path comes from
        // Ffmpeg.ffprobe(). The whitelist limits which protocols ffprobe may open.
        // noprint_wrappers drops the section header lines, so streams are told apart only by their
        // codec_type lines.
        final Process process = new ProcessBuilder(Arrays.asList(
                Ffmpeg.ffprobe().getPath(), "-v", "error",
                "-protocol_whitelist", "http,https,tcp,tls,crypto,httpproxy",
                "-show_entries", "stream=codec_type,width,height,avg_frame_rate,r_frame_rate,nb_frames:format=duration",
                "-of", "default=noprint_wrappers=1",
                url
        )).redirectErrorStream(false).start();
        // ffprobe is given no input, so stdin is closed at once.
        process.getOutputStream().close();

        // Drained so a chatty stderr can never stall the probe.
        MediaPlayer.drain(process.getErrorStream(), null);

        // Ends ffprobe if it is still running after 30 seconds, which closes stdout and ends the read.
        final Thread watchdog = new Thread(() -> {
            try {
                if (!process.waitFor(30, TimeUnit.SECONDS)) {
                    process.destroyForcibly();
                }
            } catch (final InterruptedException e) {
                process.destroyForcibly();
            }
        });
        // A daemon thread, so a pending watchdog does not keep the JVM alive.
        watchdog.setDaemon(true);
        watchdog.start();

        final MediaInfo info = new MediaInfo();
        // section starts empty, so keys seen before the first codec_type line are ignored, except
        // duration.
        String section = "";
        boolean takenVideo = false;
        final BufferedReader reader = new BufferedReader(new InputStreamReader(
                process.getInputStream(), StandardCharsets.UTF_8));
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                final int equals = line.indexOf('=');
                if (equals < 0) {
                    continue;
                }
                final String key = line.substring(0, equals);
                final String value = line.substring(equals + 1).trim();
                if (key.equals("codec_type")) {
                    // A new codec_type while inside a video section means the first video stream
                    // has ended. Example: for streams video, audio, video, the fields come from
                    // the first stream only.
                    if (section.equals("video")) {
                        takenVideo = true;
                    }
                    section = value;
                    if (value.equals("video")) {
                        info.hasVideo = true;
                    }
                    if (value.equals("audio")) {
                        info.hasAudio = true;
                    }
                    continue;
                }
                // duration comes from the format section and is applied whatever section comes
                // before it.
                if (key.equals("duration")) {
                    info.duration = parseNumber(value);
                    continue;
                }
                // First video stream only; a second track must not overwrite it.
                if (!(section.equals("video")) || takenVideo) {
                    continue;
                }
                if (key.equals("width")) {
                    info.width = (int) parseNumber(value);
                } else if (key.equals("height")) {
                    info.height = (int) parseNumber(value);
                } else if (key.equals("nb_frames")) {
                    info.frameCount = (long) parseNumber(value);
                } else if (key.equals("avg_frame_rate") && parseRate(value) > 0) {
                    info.frameRate = parseRate(value);
                } else if (key.equals("r_frame_rate") && info.frameRate <= 0) {
                    info.frameRate = parseRate(value);
                }
            }
        } finally {
            reader.close();
        }

        boolean finished;
        try {
            // Reached once stdout closes, normally on exit or after the watchdog kill; this second
            // 30-second wait covers an ffprobe that closes stdout but keeps running.
            finished = process.waitFor(30, TimeUnit.SECONDS);
            if (!finished) {
                process.destroyForcibly();
                throw new IOException("ffprobe timed out");
            }
        } catch (final InterruptedException e) {
            process.destroyForcibly();
            // The interrupt flag is restored before the interrupt is turned into an IOException.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted");
        }
        // exitValue is read only after waitFor has confirmed the exit. A zero exit with neither a
        // video nor an audio stream is still rejected.
        if (process.exitValue() != 0 || (!info.hasVideo && !info.hasAudio)) {
            throw new IOException("Not a playable media");
        }
        // Video must report a positive size; audio-only media passes with width and height left at
        // 0.
        if (info.hasVideo && (info.width <= 0 || info.height <= 0)) {
            throw new IOException("Unknown video size");
        }
        return info;
    }
}
