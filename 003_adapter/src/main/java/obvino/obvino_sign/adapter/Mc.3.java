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
 * Direct client access.
 */
final class Mc {
    /** Sign block entity type. */
    static final class_2591<?> SIGN = class_2591.field_11911;

    private static Field signMessages;

    private Mc() {}

    /** Minecraft version. */
    static String version() {
        return class_155.method_16673().method_48019();
    }

    /** Client window. */
    static class_1041 window(class_310 mc) {
        return mc.method_22683();
    }

    /** Current screen. */
    static class_437 screen(class_310 mc) {
        return mc.field_1755;
    }

    /** Switch to the specified screen. */
    static void setScreen(class_310 mc, class_437 screen) {
        mc.method_1507(screen);
    }

    /** Create text. */
    static class_2561 text(String text) {
        return class_2561.method_43470(text);
    }

    /** Write to chat. */
    static void chat(class_310 mc, String message) {
        mc.field_1705.method_1743().method_1812(class_2561.method_43470(message));
    }

    /** Create a keybinding within the miscellaneous group. */
    static class_304 newKey(String name, int code) {
        return new class_304(name, class_3675.class_307.field_1668, code, "key.categories.misc");
    }

    /** Sign text used for local drawing. */
    static String signText(class_2625 be) {
        StringBuilder text = new StringBuilder();
        class_8242 front = be.method_49853();
        class_8242 back = be.method_49854();
        // Front lines 0-3 then back lines 0-3, joined with no separator; this string is the key
        // for the image lookup.
        for (int i = 0; i < 4; i++) {
            text.append(front.method_49859(i, false).getString());
        }
        for (int i = 0; i < 4; i++) {
            text.append(back.method_49859(i, false).getString());
        }
        return text.toString();
    }

    /** Whether this is the sign edit screen. */
    static boolean isSignEdit(class_437 screen) {
        return screen instanceof class_7743;
    }

    /** Fills the edited sign with the given lines. */
    static void fillSign(class_437 screen, String[] lines) {
        // Looked up once by type and kept for later calls.
        if (signMessages == null) {
            signMessages = Reflect.fieldOfType(class_7743.class, String[].class);
        }
        // write the first four lines into the screen's own message array
        String[] messages = Reflect.get(signMessages, screen);
        // Throws if lines has fewer than four entries; entries past index 3 are ignored.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    /** Send one batch as quad vertices. */
    static void quads(class_4588 buffer, class_4587 stack, SignImage.Batch batch, int light) {
        class_4587.class_4665 pose = stack.method_23760();
        float[] vertices = batch.vertices;
        int[] colors = batch.colors;
        for (int i = 0; i < batch.vertexCount; i++) {
            // Each vertex takes five floats, x, y, z, u, v; vertex 2 starts at index 10.
            int o = i * 5;
            // Without a colour array every vertex uses -1, that is 0xFFFFFFFF, opaque white.
            int color = colors == null ? -1 : colors[i];
            // Colour is ARGB; the unsigned shift gives alpha 0-255, so 0x80FF0000 becomes red 255,
            // green 0, blue 0, alpha 128.
            buffer.method_56824(pose, vertices[o], vertices[o + 1], vertices[o + 2]).method_1336((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF,
                    color >>> 24).method_22913(vertices[o + 3], vertices[o + 4]).method_60803(light);
        }
    }

    /** Sets the player's pitch. */
    static void look(class_310 mc, float pitch) {
        mc.field_1724.method_36457(pitch);
    }

    /** Selects a hotbar slot holding a sign item. */
    static void selectSign(class_310 mc) {
        // Hotbar slots 0-8. The loop does not stop at a match, so the last matching slot ends up
        // selected; with no match the selection is unchanged.
        for (int slot = 0; slot < 9; slot++) {
            if (mc.field_1724.method_31548().method_5438(slot).method_31574(class_1802.field_8788)) {
                mc.field_1724.method_31548().method_61496(slot);
            }
        }
    }

    /** Does nothing on this version. */
    static void avoidExactAngles(class_310 mc) {
    }
}
