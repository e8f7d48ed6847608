/*
 * Holds one finished frame as an ARGB pixel array and a display time; the decoders snapshot their
 * canvas into it, and the array is stored as passed, not copied.
 */
package obvino.obvino_sign.core.anim;

/** One composed frame of an animation: full-canvas ARGB pixels and how long it shows. */
public final class AnimationFrame {
    private final int[] pixels;
    private final int delay;

    /** delay is in milliseconds. */
    public AnimationFrame(final int[] pixels, final int delay) {
        this.pixels = pixels;
        this.delay = delay;
    }

    /** Row-major ARGB with a stride equal to the canvas width. */
    public int[] getPixels() {
        return pixels;
    }

    /** Milliseconds. */
    public int getDelay() {
        return delay;
    }
}
