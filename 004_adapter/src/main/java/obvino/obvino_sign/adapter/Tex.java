package obvino.obvino_sign.adapter;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/** a dynamic texture registered with the texture manager under its own
 * id */
final class Tex {
    /**
     * Ids start at 1 and are distinct for the whole run.
     */
    private static final AtomicInteger nextId = new AtomicInteger();

    final class_2960 id;
    /** the texture object, kept for in place updates, the id is bound
     * directly when drawing */
    private final class_1043 texture;

    private Tex(class_2960 id, class_1043 texture) {
        this.id = id;
        this.texture = texture;
    }

    /** copies argb pixels into the native image, swapping red and blue */
    private static void copy(class_1011 image, int width, int height,
            int[] argb) {
        for (int y = 0; y < height; y++)
            for (int x = 0, row = y * width; x < width; x++) {
                // argb is row major and needs at least width * height entries.
                final int v = argb[row + x];
                // Red and blue are swapped, so 0xFF112233 becomes 0xFF332211.
                image.method_4305(x, y, (v & 0xff00ff00)
                    | ((v & 0xff) << 16) | ((v >> 16) & 0xff));
            }
    }

    /** uploads argb pixels into a fresh registered texture */
    static Tex create(class_310 mc, int width, int height, int[] argb) {
        final class_1011 image = new class_1011(width, height, false);
        copy(image, width, height, argb);
        final class_2960 id =
            new class_2960("obvino_sign", "dynamic/"
                + nextId.incrementAndGet());
        final class_1043 texture = new class_1043(image);
        mc.method_1531().method_4616(id, texture);
        return new Tex(id, texture);
    }

    /** replaces the pixels in place and uploads them */
    void update(int width, int height, int[] argb) {
        // The image is not resized here, so width and height must fit the one given to create.
        copy(texture.method_4525(), width, height, argb);
        // Uploads the copied pixels after they have all been written.
        texture.method_4524();
    }

    void release(class_310 mc) {
        // After this the id is no longer registered, so this Tex must not be drawn.
        mc.method_1531().method_4615(id);
    }
}
