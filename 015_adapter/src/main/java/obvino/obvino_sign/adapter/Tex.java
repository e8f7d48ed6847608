/*
 * Wraps an ARGB pixel array in a texture registered under a fresh id, with a render type derived
 * from that id. Call create first, then update any number of times to rewrite the same image, and
 * release to unregister the id.
 */
package obvino.obvino_sign.adapter;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;

final class Tex {
    /**
     * Shared across instances so each id in a run is distinct; incrementAndGet makes the first
     * suffix 1.
     */
    private static final AtomicInteger nextId = new AtomicInteger();

    final class_2960 id;
    private final class_1043 texture;
    final class_1921 renderType;

    private Tex(class_2960 id, class_1043 texture) {
        this.id = id;
        this.texture = texture;
        this.renderType = class_1921.method_23028(id);
    }

    private static void copy(class_1011 img, int w, int h, int[] argb) {
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                // Pixels are read row-major at y*w+x, so argb needs at least w*h entries; for
                // example, 0xFF112233 is written as 0xFF332211.
                int p = argb[row + x];
                // swap the red and blue channels: ARGB -> ABGR
                img.method_4305(x, y, (p & 0xFF00FF00) | ((p & 0xFF) << 16) | ((p >> 16) & 0xFF));
            }
        }
    }

    static Tex create(class_310 mc, int w, int h, int[] argb) {
        class_1011 img = new class_1011(w, h, false);
        copy(img, w, h, argb);
        class_2960 id = class_2960.method_60655("obvino_sign", "dynamic/" + nextId.incrementAndGet());
        class_1043 tex = new class_1043(img);
        mc.method_1531().method_4616(id, tex);
        return new Tex(id, tex);
    }

    void update(int w, int h, int[] argb) {
        // Reuses the texture's existing image, so w and h must fit it; method_4524 runs after the
        // copy so it sees the new pixels.
        copy(texture.method_4525(), w, h, argb);
        texture.method_4524();
    }

    void release(class_310 mc) {
        mc.method_1531().method_4615(id);
    }
}
