/*
 * Static helpers put each Minecraft client call the adapter needs behind a readable name, so
 * callers pass the client (class_310), a screen or a sign instead of using intermediary names
 * directly. Several methods are single calls. signText, fillSign, selectSign and quads hold the
 * logic: fillSign caches a reflected field across calls, and quads turns a SignImage.Batch into
 * vertices on a builder the caller supplies.
 */
package obvino.obvino_sign.adapter;

import java.lang.reflect.Field;

import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.class_1041;
import net.minecraft.class_155;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2591;
import net.minecraft.class_2625;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7743;
import net.minecraft.class_8242;

/**
 * Thin wrappers around the Minecraft client calls used by the adapter.
 */
final class Mc {

    static final class_2591<?> SIGN = class_2591.field_11911;

    static String version() {
        return class_155.method_16673().method_48019();
    }

    static class_1041 window(class_310 mc) {
        return mc.method_22683();
    }

    static class_437 screen(class_310 mc) {
        return mc.field_1755;
    }

    static void setScreen(class_310 mc, class_437 screen) {
        mc.method_1507(screen);
    }

    static class_2561 text(String text) {
        return class_2561.method_43470(text);
    }

    static void chat(class_310 mc, String message) {
        mc.field_1705.method_1743().method_1812(class_2561.method_43470(message));
    }

    static class_304 newKey(String translation, int defaultKey) {
        return new class_304(translation, class_3675.class_307.field_1668, defaultKey, "key.categories.misc");
    }

    // -- The front then back lines of a sign as plain text.

    static String signText(class_2625 sign) {
        // Four lines per side, eight in all, are appended front first with no separator between
        // them, so the result does not mark where one line ends.
        StringBuilder text = new StringBuilder();
        for (class_8242 side : new class_8242[]{sign.method_49853(), sign.method_49854()}) {
            for (int line = 0; line < 4; line++) {
                text.append(side.method_49859(line, false).getString());
            }
        }
        return text.toString();
    }

    static boolean isSignEdit(class_437 screen) {
        return screen instanceof class_7743;
    }

    // The editable line array of a sign edit screen, found by its type.
    private static Field signMessages;
    /**
     * The field is looked up once and kept in signMessages. The first four entries of message
     * overwrite the screen's array in place, so message needs at least four entries or arraycopy
     * throws.
     */
    static void fillSign(class_437 edit, String[] message) {
        if (signMessages == null) {
            signMessages = Reflect.fieldOfType(class_7743.class, String[].class);
        }
        System.arraycopy(message, 0, (String[]) Reflect.get(signMessages, edit), 0, 4);
    }

    private Mc() {
    }

    static void look(class_310 mc, float pitch) {
        mc.field_1724.method_36457(pitch);
    }

    static void selectSign(class_310 mc) {
        // All nine slots are checked without stopping. When several match, the highest-numbered
        // one becomes the selected slot; with no match the selection is left unchanged.
        for (int slot = 0; slot < 9; slot++) {
            if (mc.field_1724.method_31548().method_5438(slot).method_31574(class_1802.field_8788)) {
                mc.field_1724.method_31548().field_7545 = slot;
            }
        }
    }

    static void quads(class_4588 builder, class_4587 matrices, SignImage.Batch batch, int light) {
        var pose = matrices.method_23760();
        float[] vertex = batch.vertices;
        int[] color = batch.colors;
        for (int i = 0; i < batch.vertexCount; i++) {
            // Each vertex takes five floats: position x, y, z at offsets 0 to 2 and texture u, v
            // at offsets 3 and 4.
            int o = i * 5;
            // Without a colour array every vertex is opaque white. A packed colour is read with
            // alpha in the top byte: 0x80FF0000 gives red 255, green 0, blue 0 and alpha 128. The
            // unsigned shift keeps alpha from going negative.
            int rgba = color == null ? 0xFFFFFFFF : color[i];
            builder.method_56824(pose, vertex[o], vertex[o + 1], vertex[o + 2])
                    .method_1336(rgba >> 16 & 0xFF, rgba >> 8 & 0xFF, rgba & 0xFF, rgba >>> 24)
                    .method_22913(vertex[o + 3], vertex[o + 4])
                    .method_60803(light);
        }
    }

    static void avoidExactAngles(class_310 mc) {
    }
}
