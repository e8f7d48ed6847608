/*
 * Mutable display state for one URL: LOADING, LOADED or ERROR, a size, frames with cumulative end
 * times, a repetition count, and an optional media session or glTF scene. SignManager rewrites it
 * through set, setModel and setMedia, and current picks the frame to draw from the time since the
 * last set.
 */
package obvino.obvino_sign.core.sign;

import obvino.obvino_sign.core.gltf.GltfScene;

public final class TextureEntry {
    public static final int LOADING = 0;
    public static final int LOADED = 1;
    public static final int ERROR = 2;

    /**
     * set writes state after the other fields, so a thread reading this volatile and seeing the
     * new value also sees those fields.
     */
    private volatile int state;
    private int width;
    private int height;
    private Object[] frames;
    private int[] frameEnd;
    private int repetitions;
    /**
     * Reset on every set, so animations and modelTime restart whenever the content changes.
     */
    private long loadedAt;
    /**
     * Incremented by each set, so a reader can tell the content has changed.
     */
    private volatile int revision;
    private MediaSession media;
    private boolean ownsTextures;
    private GltfScene model;

    TextureEntry(int state, int width, int height, Object texture) {
        set(state, width, height, new Object[] {texture}, new int[] {1}, 0, false);
    }

    /**
     * frameEnd must have one ascending cumulative time per frame, in milliseconds. repetitions of
     * 0 loops forever.
     */
    void set(int state, int width, int height, Object[] frames, int[] frameEnd, int repetitions, boolean ownsTextures) {
        this.width = width;
        this.height = height;
        this.frames = frames;
        this.frameEnd = frameEnd;
        this.repetitions = repetitions;
        this.ownsTextures = ownsTextures;
        this.loadedAt = System.currentTimeMillis();
        this.state = state;
        revision++;
    }

    /**
     * Textures are marked as owned so clearCache releases them; the 1x1 size is stored in place of
     * an image size.
     */
    void setModel(GltfScene model, Object[] textures) {
        this.model = model;
        set(LOADED, 1, 1, textures, new int[] {1}, 0, true);
    }

    GltfScene model() {
        return model;
    }

    Object modelTexture(int index) {
        return frames[index];
    }

    float modelTime() {
        return (System.currentTimeMillis() - loadedAt) / 1000f;
    }

    void setMedia(MediaSession media) {
        this.media = media;
    }

    MediaSession media() {
        return media;
    }

    public int state() {
        return state;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    int revision() {
        return revision;
    }

    /**
     * Returns an empty array for shared placeholder or media textures, so callers release only
     * what this entry created.
     */
    Object[] ownedTextures() {
        return ownsTextures ? frames : new Object[0];
    }

    /**
     * Skips the timing when there is a single frame. Otherwise it takes the elapsed time modulo
     * the total and binary-searches for the first end time greater than it. With frameEnd 100, 101
     * and 151, an elapsed time of 1130 gives 1130 % 151 = 73, so frame 0; a time of 100 gives
     * frame 1.
     */
    public Object current(double distance) {
        if (media != null) {
            media.use(distance);
        }
        Object[] frames = this.frames;
        if (frames.length == 1) {
            return frames[0];
        }
        int[] frameEnd = this.frameEnd;
        int total = frameEnd[frameEnd.length - 1];
        if (total <= 0) {
            return frames[0];
        }
        long elapsed = System.currentTimeMillis() - loadedAt;
        // After the set number of loops, the last frame stays shown.
        if (repetitions > 0 && elapsed >= (long) total * repetitions) {
            return frames[frames.length - 1];
        }
        int time = (int) (elapsed % total);
        int low = 0;
        int high = frameEnd.length - 1;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (frameEnd[mid] > time) {
                high = mid;
            } else {
                low = mid + 1;
            }
        }
        return frames[low];
    }
}
