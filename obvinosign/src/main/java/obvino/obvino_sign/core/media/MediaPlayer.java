/*
 * Plays a media URL by running ffmpeg as a child process that sends scaled raw BGRA video and
 * 16-bit stereo PCM audio to loopback TCP sockets this class listens on. start() runs the work on
 * a daemon thread. run() probes the source with MediaInfo, sizes the frame and calls onReady, then
 * play() builds the ffmpeg command, starts an audio thread and reads video frames on the media
 * thread. Frames are timed against the audio line's position while audio plays, or else against
 * the wall clock, and reach the renderer through pollFrame under frameLock. stop() may be called
 * from any thread; it kills the process and closes the sockets and the audio line, which unblocks
 * the worker threads.
 */
package obvino.obvino_sign.core.media;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

import obvino.obvino_sign.core.MarumaSign;

public final class MediaPlayer {

    // Protocols ffmpeg may use to read the input.
    static final String PROTOCOLS = "http,https,tcp,tls,crypto,httpproxy";

    /**
     * The longest side of the decoded video is scaled down to this many pixels; smaller sources
     * are never scaled up.
     */
    private static final int MAX_VIDEO_SIZE = 1280;

    /**
     * Upper bound for the fps filter passed to ffmpeg.
     */
    private static final double MAX_FRAME_RATE = 60.0;

    // 8 MiB receive buffer for the raw video socket.
    private static final int VIDEO_BUFFER_SIZE = 8 * 1024 * 1024;

    private static final int SAMPLE_RATE = 48000;

    private static final int CHANNELS = 2;

    /**
     * One 16-bit stereo sample frame is 4 bytes; audio writes are cut at multiples of this so no
     * sample is split.
     */
    private static final int BYTES_PER_SAMPLE_FRAME = CHANNELS * 2;

    private final String url;

    private final Listener listener;

    /**
     * Set by stop() and checked by every loop on the media, audio and video paths; volatile
     * because those loops run on other threads.
     */
    private volatile boolean stopped;

    private volatile Process process;

    private volatile ServerSocket audioServer;

    private volatile ServerSocket videoServer;

    private volatile SourceDataLine line;

    /**
     * Clamped to 0.0 to 1.0 and read by the audio thread once per chunk, so changes take effect on
     * the next write.
     */
    private volatile float gain = 1.0F;

    /**
     * Set by run() before onReady and left at 0 when the source has no video; the same applies to
     * height.
     */
    private int width;

    private int height;

    private final Object frameLock = new Object();

    /**
     * Holds width * height ARGB pixels and is guarded by frameLock; frameAvailable stays true
     * until pollFrame has copied the latest frame.
     */
    private int[] pendingFrame;

    private boolean frameAvailable;

    /**
     * True only while an audio line was opened and the audio thread is still running; clockMicros
     * uses it to pick its time source.
     */
    private volatile boolean audioRunning;

    private volatile long audioWrittenFrames;

    /**
     * Wall-clock origin for frame timing when there is no audio; play() sets it and readFrames
     * resets it when the first frame arrives.
     */
    private long startNanos;

    /**
     * onReady is called once from the media thread after probing; onFailed is called only when the
     * failure happens before onReady.
     */
    public interface Listener {
        void onReady(int width, int height);

        void onFailed(String message);
    }

    public MediaPlayer(String url, Listener listener) {
        this.url = url;
        this.listener = listener;
    }

    public int width() {
        return this.width;
    }

    public int height() {
        return this.height;
    }

    // 0.0 to 1.0, applied to the audio output.
    public void setGain(float gain) {
        // For example, 1.5 becomes 1.0 and -0.2 becomes 0.0.
        this.gain = Math.max(0.0F, Math.min(1.0F, gain));
    }

    /**
     * The thread is a daemon so an unfinished playback does not keep the JVM alive.
     */
    public void start() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                MediaPlayer.this.run();
            }
        }, "MarumaSign-Media");

        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Also called from the finally block of run(), so it must tolerate running twice and fields
     * that were never set.
     */
    public void stop() {
        this.stopped = true;

        Process current = this.process;
        if (current != null) {
            current.destroyForcibly();
        }

        // Closing a server socket makes a blocked accept() throw, which ends the media or audio
        // thread waiting on it.
        for (ServerSocket server : new ServerSocket[]{this.audioServer, this.videoServer}) {
            if (server != null) {
                try {
                    server.close();
                } catch (IOException ignored) {
                    // Unblocks the reader/writer threads.
                }
            }
        }

        SourceDataLine audio = this.line;
        if (audio != null) {
            audio.stop();
            audio.close();
        }
    }

    // Hands the newest decoded frame to the renderer, if a new one is ready.
    public boolean pollFrame(int[] dst) {
        // Returns false when no frame has arrived since the last poll; with no video
        // frameAvailable is never set, so the null pendingFrame is never read.
        synchronized (this.frameLock) {
            if (!this.frameAvailable) {
                return false;
            }

            System.arraycopy(this.pendingFrame, 0, dst, 0, Math.min(dst.length, this.pendingFrame.length));
            this.frameAvailable = false;
            return true;
        }
    }

    private void run() {
        boolean ready = false;

        try {
            MediaInfo info = MediaInfo.probe(this.url);
            if (this.stopped) {
                return;
            }

            double frameRate = 0.0;
            if (info.hasVideo) {
                // For 1920x1080 the factor is 1280/1920, giving 1280x720; the '& ~1' rounds each
                // side down to an even number, so 1000x501 becomes 1000x500, never below 2.
                double factor = Math.min(1.0, (double) MAX_VIDEO_SIZE / Math.max(info.width, info.height));

                this.width = Math.max(2, (int) Math.round(info.width * factor) & ~1);
                this.height = Math.max(2, (int) Math.round(info.height * factor) & ~1);
                // A rate of 0 means a single still frame; otherwise the source rate is used, 30
                // when unknown, capped at 60.
                frameRate = info.isStillImage() ? 0.0 : Math.min(MAX_FRAME_RATE, info.frameRate > 0.0 ? info.frameRate : 30.0);

                // Allocated under the lock so pollFrame never sees a half-published array.
                synchronized (this.frameLock) {
                    this.pendingFrame = new int[this.width * this.height];
                }
            }

            // An audio-only source reports 0x0 here.
            this.listener.onReady(this.width, this.height);
            ready = true;
            play(info, frameRate);
        } catch (Exception e) {
            if (!this.stopped) {
                MarumaSign.LOGGER.info("Media failure: " + this.url + " (" + e + ")");
                if (!ready) {
                    this.listener.onFailed(String.valueOf(e.getMessage()));
                }
            }
        } catch (Throwable e) {
            MarumaSign.LOGGER.error("Unexpected error while playing " + this.url, e);
            if (!ready) {
                this.listener.onFailed(String.valueOf(e));
            }
        } finally {
            stop();
        }
    }

    private void play(MediaInfo info, double frameRate) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(Ffmpeg.ffmpeg().getPath());
        add(command, "-hide_banner", "-loglevel", "error", "-nostdin");
        add(command, "-protocol_whitelist", PROTOCOLS);

        // Hardware decoding is opportunistic; ffmpeg falls back to software.
        add(command, "-hwaccel", "auto");

        // Moving video and audio-only sources loop forever, but only when the probe reported a
        // positive duration; still images are decoded once.
        boolean loop = frameRate > 0.0 || !info.hasVideo;
        if (loop && info.duration > 0.0) {
            add(command, "-stream_loop", "-1");
        }

        add(command, "-i", this.url);

        if (info.hasVideo) {
            String scale = "scale=" + this.width + ":" + this.height + ":flags=bilinear";
            if (frameRate > 0.0) {
                scale += ",fps=" + frameRate;
            }

            // Only the first video stream is used, scaled to the size computed in run() and
            // resampled to the chosen rate.
            add(command, "-map", "0:v:0", "-vf", scale);
            if (frameRate <= 0.0) {
                // A still image yields one frame, after which ffmpeg closes the video connection.
                add(command, "-frames:v", "1");
            }

            // The receive buffer is set before bind so it can exceed 64 KiB on accepted
            // connections; the backlog of 1 allows the single connection ffmpeg makes.
            ServerSocket server = new ServerSocket();
            server.setReceiveBufferSize(VIDEO_BUFFER_SIZE);
            server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 1);
            this.videoServer = server;

            // ffmpeg connects as a TCP client to this port and writes 4 bytes per pixel with no
            // framing between frames.
            add(command, "-pix_fmt", "bgra", "-f", "rawvideo",
                    "tcp://127.0.0.1:" + server.getLocalPort());
        }

        if (info.hasAudio) {
            // Port 0 lets the system pick a free port, bound to the loopback address only.
            ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
            this.audioServer = server;

            // -vn keeps video out of this output; the s16le format, rate and channel count must
            // match the AudioFormat in playAudio.
            add(command, "-map", "0:a:0", "-vn",
                    "-ac", String.valueOf(CHANNELS),
                    "-ar", String.valueOf(SAMPLE_RATE),
                    "-f", "s16le",
                    "tcp://127.0.0.1:" + server.getLocalPort());

            // Started before ffmpeg so an accept() is already waiting when ffmpeg connects.
            startAudioThread(server);
        }

        Process started = new ProcessBuilder(command).redirectErrorStream(false).start();
        this.process = started;
        // ffmpeg is told not to read stdin, so the pipe is closed at once.
        started.getOutputStream().close();

        StringBuilder errors = new StringBuilder();
        // stderr is collected for the error message and stdout is discarded; both are drained so a
        // full pipe cannot stall ffmpeg.
        drain(started.getErrorStream(), errors);
        this.startNanos = System.nanoTime();

        drain(started.getInputStream(), null);

        if (info.hasVideo) {
            // Blocks until ffmpeg connects; if stop() closes the server first, this throws and
            // run() ends quietly.
            Socket socket = this.videoServer.accept();
            try {
                readFrames(socket.getInputStream(), frameRate);
            } finally {
                socket.close();
            }
        }

        try {
            // For audio-only sources this is where the media thread waits until ffmpeg exits or is
            // killed.
            started.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // Reported only for a nonzero exit with text on stderr and no stop() call; run() logs it,
        // and since onReady was already sent, onFailed is not called.
        if (!this.stopped && started.exitValue() != 0 && errors.length() > 0) {
            throw new IOException(errors.toString().trim());
        }
    }

    private static void add(List<String> command, String... arguments) {
        for (String argument : arguments) {
            command.add(argument);
        }
    }

    /**
     * Reads whole frames until EOF. Little-endian ints over BGRA bytes give 0xAARRGGBB pixels, so
     * no per-pixel conversion is needed.
     */
    private void readFrames(InputStream stream, double frameRate) throws IOException {
        DataInputStream input = new DataInputStream(stream);
        byte[] bytes = new byte[this.width * this.height * 4];
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int[] pixels = new int[this.width * this.height];

        // At 30 fps one frame lasts 33,333 µs; 0 turns timing off, so a still image is published
        // at once.
        long frameMicros = frameRate > 0.0 ? (long) (1_000_000.0 / frameRate) : 0;
        long lastShown = 0;

        // index counts every received frame, skipped ones included, so frame n is due n *
        // frameMicros after the clock origin.
        for (long index = 0; !this.stopped; index++) {
            try {
                input.readFully(bytes);
            } catch (EOFException e) {
                return;
            }

            // Resetting the origin here keeps ffmpeg's startup time out of the schedule when the
            // wall clock is the time source.
            if (index == 0) {
                this.startNanos = System.nanoTime();
            }

            if (frameMicros > 0) {
                long due = index * frameMicros;
                long now;
                // Sleeps in steps of 1 to 10 ms; 3,500 µs early gives 3 ms, and 500 µs early still
                // gives 1 ms.
                while (!this.stopped && (now = clockMicros()) < due) {
                    sleep(Math.min(10, Math.max(1L, (due - now) / 1000L)));
                }

                // Skip frames more than two frames late, but still show one at least every 250 ms.
                if (clockMicros() > due + frameMicros * 2 && due - lastShown < 250_000L) {
                    continue;
                }

                lastShown = due;
            }

            // Resets the position so the int view covers the whole array; the view keeps the
            // little-endian order set above.
            buffer.clear();
            buffer.asIntBuffer().get(pixels);
            synchronized (this.frameLock) {
                System.arraycopy(pixels, 0, this.pendingFrame, 0, pixels.length);
                this.frameAvailable = true;
            }
        }
    }

    /**
     * Uses the audio line's playback position while audio plays, so video follows the sound;
     * otherwise it uses microseconds elapsed since startNanos.
     */
    private long clockMicros() {
        SourceDataLine line = this.line;
        return this.audioRunning && line != null
                ? line.getMicrosecondPosition()
                : (System.nanoTime() - this.startNanos) / 1000L;
    }

    /**
     * Restores the interrupt flag rather than ending the wait loop.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Accepts the one ffmpeg audio connection; clearing audioRunning in finally switches frame
     * timing back to the wall clock when audio ends.
     */
    private void startAudioThread(ServerSocket server) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket socket = server.accept();
                    try {
                        playAudio(socket.getInputStream());
                    } finally {
                        socket.close();
                    }
                } catch (Exception e) {
                    if (!MediaPlayer.this.stopped) {
                        MarumaSign.LOGGER.info("Audio stopped: " + MediaPlayer.this.url + " (" + e + ")");
                    }
                } finally {
                    MediaPlayer.this.audioRunning = false;
                }
            }
        }, "MarumaSign-Audio");

        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The line buffer is SAMPLE_RATE * 4 / 5 = 38,400 bytes, or 0.2 s. If no line can be opened,
     * the stream is still read and discarded so ffmpeg does not block, and video keeps the wall
     * clock.
     */
    private void playAudio(InputStream input) throws IOException {
        AudioFormat format = new AudioFormat(SAMPLE_RATE, 16, CHANNELS, true, false);
        SourceDataLine output = null;

        try {
            output = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, format));
            output.open(format, SAMPLE_RATE * BYTES_PER_SAMPLE_FRAME / 5);
            output.start();
        } catch (Exception e) {
            MarumaSign.LOGGER.info("Audio output is not available (" + e + ")");
            output = null;
        }

        // Published so stop() can close the line and clockMicros can read its position.
        this.line = output;
        this.audioRunning = output != null;

        byte[] buffer = new byte[8192];
        int filled = 0;

        while (!this.stopped) {
            int read = input.read(buffer, filled, buffer.length - filled);
            if (read < 0) {
                break;
            }

            filled += read;
            // With 8,190 bytes filled, 8,188 are written and the last 2 bytes wait for the rest of
            // their sample frame.
            int usable = filled - filled % BYTES_PER_SAMPLE_FRAME;
            if (usable == 0) {
                continue;
            }

            if (output != null) {
                applyGain(buffer, usable, this.gain);
                output.write(buffer, 0, usable);
                this.audioWrittenFrames += usable / BYTES_PER_SAMPLE_FRAME;
            }

            // Moves the partial sample frame to the front so the next read completes it.
            System.arraycopy(buffer, usable, buffer, 0, filled - usable);
            filled -= usable;
        }

        // Lets queued audio finish playing at the natural end of the stream; after stop() the line
        // is already closed.
        if (output != null && !this.stopped) {
            output.drain();
        }
    }

    /**
     * Scales signed 16-bit little-endian samples in place and skips gains within 0.001 of unity.
     * Bytes 0x00 0x40 are 16384; at gain 0.5 they become 8192, written as 0x00 0x20. Because gain
     * is at most 1, the result always fits in 16 bits.
     */
    private static void applyGain(byte[] buffer, int length, float gain) {
        if (gain >= 0.999F) {
            return;
        }

        for (int i = 0; i + 1 < length; i += 2) {
            int sample = (short) ((buffer[i] & 0xFF) | (buffer[i + 1] << 8));
            sample = (int) (sample * gain);
            buffer[i] = (byte) sample;
            buffer[i + 1] = (byte) (sample >> 8);
        }
    }

    /**
     * Reads the stream to EOF on a daemon thread so the process pipe never fills. Text is appended
     * only while the builder holds fewer than 2000 characters, so it can overrun by at most one
     * chunk.
     */
    static void drain(final InputStream stream, final StringBuilder into) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[4096];
                int read;
                try {
                    while ((read = stream.read(buffer)) >= 0) {
                        if (into != null && into.length() < 2000) {
                            synchronized (into) {
                                into.append(new String(buffer, 0, read, "UTF-8"));
                            }
                        }
                    }
                } catch (IOException ignored) {
                    // The process was stopped.
                }
            }
        }, "MarumaSign-MediaDrain");

        thread.setDaemon(true);
        thread.start();
    }
}
