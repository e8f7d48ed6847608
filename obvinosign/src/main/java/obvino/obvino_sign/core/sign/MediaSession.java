package obvino.obvino_sign.core.sign;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.Platform;
import obvino.obvino_sign.core.media.MediaPlayer;

/**
 * Lifecycle + texture for one playing media sign. Owned by the client thread:
 * {@link #use} is called whenever the sign is rendered (starting playback if
 * needed and uploading new frames) and {@link #tick} regularly to expire idle
 * sessions and update the volume. Audio is proximity-attenuated: the
 * configured volume fades quadratically to silence at
 * {@link #HEARING_DISTANCE}, using the nearest distance reported since the
 * last tick.
 */
final class MediaSession {

    /** Playback stops once the session has not been used for this long. */
    private static final long IDLE_MILLIS = 3000;
    /** Distance at which the configured volume has faded to silence. */
    private static final double HEARING_DISTANCE = 32.0;

    interface Listener {

        void onReady(int width, int height);

        void onFailed();
    }

    private final Platform platform;
    private final String url;
    private final Listener listener;
    private MediaPlayer player;
    private boolean ready;
    private boolean failed;
    private long lastUsed = System.currentTimeMillis();
    private Object texture;
    private int width;
    private int height;
    private int[] pixels;
    /** Nearest distance passed to {@link #use} since the last tick. */
    private double nearestDistance = Double.MAX_VALUE;

    MediaSession(Platform platform, String url, Listener listener) {
        this.platform = platform;
        this.url = url;
        this.listener = listener;
    }

    /** Starts (or restarts after going idle) streaming the video silently. */
    void start() {
        // A failed session never restarts, and one with a live player keeps it; start therefore
        // only ever creates a player after construction or after tick dropped an idle one.
        if (player != null || failed) {
            return;
        }
        player = new MediaPlayer(url, new MediaPlayer.Listener() {
            @Override
            public void onReady(int videoWidth, int videoHeight) {
                // Player callbacks are routed through platform.execute, so session fields and the
                // listener are touched only from there.
                platform.execute(new Runnable() {
                    @Override
                    public void run() {
                        MediaSession.this.ready(videoWidth, videoHeight);
                    }
                });
            }

            @Override
            public void onFailed(String message) {
                platform.execute(new Runnable() {
                    @Override
                    public void run() {
                        failed = true;
                        // A failure after the first onReady is recorded but not reported; the
                        // listener hears onFailed only if the session never became ready.
                        if (!ready) {
                            listener.onFailed();
                        }
                    }
                });
            }
        });
        // Playback starts muted; tick sets the real gain from distance and the configured volume.
        player.setGain(0.0f);
        player.start();
    }

    private void ready(int videoWidth, int videoHeight) {
        // A repeated onReady with an unchanged size, for example after a restart from idle, keeps
        // the existing texture and does not notify again.
        if (ready && videoWidth == width && videoHeight == height) {
            return;
        }
        width = videoWidth;
        height = videoHeight;
        // A non-positive width allocates no texture, so use never uploads frames; the session
        // still counts as ready.
        if (videoWidth > 0) {
            MarumaSign.releaseTexture(platform, texture);
            pixels = new int[videoWidth * videoHeight];
            texture = platform.createTexture(videoWidth, videoHeight, pixels);
        }
        ready = true;
        listener.onReady(videoWidth, videoHeight);
    }

    Object texture() {
        return texture;
    }

    /**
     * Marks the session as used, records the distance for volume, and either
     * starts playback or uploads the newest video frame.
     */
    void use(double distance) {
        lastUsed = System.currentTimeMillis();
        if (distance < nearestDistance) {
            nearestDistance = distance;
        }
        if (player == null) {
            start();
        } else if (texture != null && player.pollFrame(pixels)) {
            platform.updateTexture(texture, width, height, pixels);
        }
    }

    /** Stops sessions that have gone idle and applies distance volume. */
    void tick() {
        if (player == null) {
            return;
        }
        // Going idle stops only the player: texture, size and ready stay, so the next use restarts
        // streaming into the same texture.
        if (System.currentTimeMillis() - lastUsed > IDLE_MILLIS) {
            player.stop();
            player = null;
            return;
        }
        // With no use since the last tick, the distance counts as HEARING_DISTANCE and gain is 0.
        // At distance 16 with volume 80: falloff 0.5, gain 0.25 * 0.8 = 0.2. From 32 on, gain is 0.
        double distance = nearestDistance == Double.MAX_VALUE ? HEARING_DISTANCE : nearestDistance;
        double falloff = Math.max(0.0, 1.0 - distance / HEARING_DISTANCE);
        player.setGain((float) (falloff * falloff * MarumaSign.config().getVolume() / 100.0));
        // Reset so the next tick sees only distances reported after this one.
        nearestDistance = Double.MAX_VALUE;
    }

    void close() {
        if (player != null) {
            player.stop();
            player = null;
        }
        if (texture != null) {
            MarumaSign.releaseTexture(platform, texture);
            texture = null;
        }
    }
}
