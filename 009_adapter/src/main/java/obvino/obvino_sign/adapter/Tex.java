/*
 * Holds a texture built from an ARGB pixel array. create copies the pixels into a new class_1011,
 * registers it under a fresh id through mc.method_1531(), and derives a render type from that id.
 * update rewrites the same image in place and then calls method_4524. release unregisters the id.
 */
package obvino.obvino_sign.adapter;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;

final class Tex {

    /**
     * Shared across instances so that each id is distinct within a run: the first create yields
     * "dynamic/1" and the next "dynamic/2".
     */
    private static final AtomicInteger nextId = new AtomicInteger();

    final class_2960 id;
    private final class_1043 texture;
    final class_1921 renderType;

    private Tex(class_2960 id, class_1043 texture) {
        this.id = id;
        this.texture = texture;
        this.renderType = class_12249.method_76022(id);
    }

    /**
     * argb is read row by row with stride width. For example, with width 4, pixel (1,2) is
     * argb[9]. The array needs at least width*height entries.
     */
    private static void copy(class_1011 image, int width, int height, int[] argb) {
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                image.method_61941(x, y, argb[row + x]);
            }
        }
    }

    static Tex create(class_310 mc, int width, int height, int[] argb) {
        class_1011 image = new class_1011(width, height, false);
        copy(image, width, height, argb);
        class_2960 id = class_2960.method_60655("obvino_sign", "dynamic/" + nextId.incrementAndGet());
        class_1043 texture = new class_1043(() -> "obvino_sign", image);
        mc.method_1531().method_4616(id, texture);
        return new Tex(id, texture);
    }

    /**
     * Writes into the image made by create, so width and height are expected to fit within its
     * size.
     */
    void update(int width, int height, int[] argb) {
        copy(texture.method_4525(), width, height, argb);
        texture.method_4524();
    }

    void release(class_310 mc) {
        mc.method_1531().method_4615(id);
    }
}
