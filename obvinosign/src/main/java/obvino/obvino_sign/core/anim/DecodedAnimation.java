/*
 * Bundles the canvas size, composed frames and play count that both decoders build; the list is
 * stored as given, and each frame's pixel array is width times height long.
 */
package obvino.obvino_sign.core.anim;

import java.util.List;

/** A decoded GIF or APNG: the canvas size, its composed frames and how many times it plays. */
public final class DecodedAnimation {
    private final int width;
    private final int height;
    private final List<AnimationFrame> frames;
    /**
     * A GIF without a loop extension yields 1 here.
     */
    private final int repetitions;

    public DecodedAnimation(final int width, final int height, final List<AnimationFrame> frames,
                            final int repetitions) {
        this.width = width;
        this.height = height;
        this.frames = frames;
        this.repetitions = repetitions;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public List<AnimationFrame> getFrames() {
        return frames;
    }

    /** Times the animation plays; 0 loops forever. */
    public int getRepetitions() {
        return repetitions;
    }
}
