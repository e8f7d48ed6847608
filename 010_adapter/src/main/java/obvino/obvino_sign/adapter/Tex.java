/*
 * Holds one image uploaded as a class_1043 texture under its own id. create copies the pixel array
 * into a new class_1011, registers it with the client's texture manager and builds the render type
 * once. update rewrites the pixels and then calls method_4524, and release unregisters the id
 * through the same manager.
 */
package obvino.obvino_sign.adapter;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * A dynamic texture registered under a generated id, with its render type.
 */
final class Tex {

    final class_2960 id;
    final class_1921 renderType; // cached per texture
    private final class_1043 texture;

    private Tex(class_2960 id, class_1043 texture) {
        this.id = id;
        this.texture = texture;
        this.renderType = class_1921.method_23028(id);
    }

    /**
     * One shared counter, so ids run dynamic/1, dynamic/2 and so on within a run and none is
     * handed out twice, even across threads.
     */
    private static final AtomicInteger nextId = new AtomicInteger();

    static Tex create(class_310 client, int width, int height, int[] image) {
        var argb = new class_1011(width, height, false);
        copy(argb, width, height, image);
        var id = class_2960.method_60655("obvino_sign", "dynamic/" + nextId.incrementAndGet());
        var texture = new class_1043(argb);
        client.method_1531().method_4616(id, texture);
        return new Tex(id, texture);
    }

    void update(int width, int height, int[] image) {
        // Pixels are written into the class_1011 that method_4525 returns, and only then is
        // method_4524 called.
        copy(this.texture.method_4525(), width, height, image);
        this.texture.method_4524();
    }

    void release(class_310 client) {
        client.method_1531().method_4615(this.id);
    }

    private static void copy(class_1011 argb, int width, int height, int[] image) {
        // Pixels are read row by row: with width 4, pixel (1, 2) comes from index 2*4+1 = 9, so
        // image needs at least width*height entries.
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                argb.method_61941(x, y, image[row + x]);
            }
        }
    }
}
