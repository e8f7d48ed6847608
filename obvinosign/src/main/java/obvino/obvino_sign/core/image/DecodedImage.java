package obvino.obvino_sign.core.image;

/**
 * A decoded image: one frame for a still image, several for an animation.
 */
public final class DecodedImage {

    public final int width;
    public final int height;

    /** ARGB pixels per frame, {@code frames[f][pixel]}. */
    public final int[][] frames;

    /** Per frame delay. */
    public final int[] delays;

    public final int repetitions;

    public DecodedImage(final int width, final int height, final int[][] frames,
                        final int[] delays, final int repetitions) {
        this.width = width;
        this.height = height;
        this.frames = frames;
        this.delays = delays;
        this.repetitions = repetitions;
    }

    /**
     * Only a multi-frame set counts as animated, so a GIF or APNG that decodes to a single frame
     * is handled as a still.
     */
    public boolean isAnimated() {
        return this.frames.length > 1;
    }
}
