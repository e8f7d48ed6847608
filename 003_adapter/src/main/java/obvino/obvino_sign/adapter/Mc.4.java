/*
 * Gathers the game calls the adapter needs into static helpers, so the rest of the adapter reaches
 * game types through this one class. Most helpers forward to a single game member. The helpers
 * signText and fillSign treat a sign as four indexed lines, quads streams a batch's packed
 * vertices, and awayFromAxis keeps view angles off exact multiples of 90 degrees. The only shared
 * state is the reflective field cached in signMessages.
 */
package obvino.obvino_sign.adapter;

import java.lang.reflect.Field;

import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

/** Minecraft calls used by the adapter, collected in one place. */
final class Mc {
    private Mc() {
    }

    static final net.minecraft.class_2591<?> SIGN = net.minecraft.class_2591.field_11911;
    /**
     * Looked up by field type on the first fillSign call and reused afterwards.
     */
    private static Field signMessages;

    static String version() {
        return net.minecraft.class_155.method_16673().getName();
    }

    static net.minecraft.class_1041 window(net.minecraft.class_310 mc) {
        return mc.method_22683();
    }

    static net.minecraft.class_437 screen(net.minecraft.class_310 mc) {
        return mc.field_1755;
    }

    static void setScreen(net.minecraft.class_310 mc, net.minecraft.class_437 screen) {
        mc.method_1507(screen);
    }

    static net.minecraft.class_2561 text(String text) {
        return new net.minecraft.class_2585(text);
    }

    static void chat(net.minecraft.class_310 mc, String message) {
        mc.field_1705.method_1743().method_1812(new net.minecraft.class_2585(message));
    }

    static net.minecraft.class_304 newKey(String name, int keyCode) {
        return new net.minecraft.class_304(name, net.minecraft.class_3675.class_307.field_1668, keyCode,
                "key.categories.misc");
    }

    static String signText(net.minecraft.class_2625 sign) {
        StringBuilder text = new StringBuilder();
        // Joins the four lines with no separator, so lines "ab", "c", "", "" give "abc".
        for (int i = 0; i < 4; i++) {
            text.append(sign.method_11302(i).getString());
        }
        return text.toString();
    }

    static boolean isSignEdit(net.minecraft.class_437 screen) {
        return screen instanceof net.minecraft.class_498;
    }

    /** Writes the given lines into the sign being edited on the given screen. */
    static void fillSign(net.minecraft.class_437 screen, String[] lines) {
        if (signMessages == null) {
            signMessages = Reflect.fieldOfType(net.minecraft.class_498.class, net.minecraft.class_2625.class);
        }
        // The cast relies on the screen being the type that isSignEdit checks for.
        net.minecraft.class_2625 sign = (net.minecraft.class_2625) Reflect.get(signMessages, screen);
        // lines needs at least four entries; a shorter array throws
        // ArrayIndexOutOfBoundsException, and extra entries are ignored.
        for (int i = 0; i < 4; i++) {
            sign.method_11299(i, new net.minecraft.class_2585(lines[i]));
        }
    }

    static void quads(net.minecraft.class_4588 vertices, net.minecraft.class_4587 poseStack,
                      SignImage.Batch batch, int light) {
        net.minecraft.class_1159 matrix = poseStack.method_23760().method_23761();
        float[] mesh = batch.vertices;
        int[] colors = batch.colors;
        for (int i = 0; i < batch.vertexCount; i++) {
            // Each vertex takes five floats: x, y, z and then two further values, so vertex 2
            // starts at offset 10.
            int o = i * 5;
            // Without a color array, each vertex uses -1, which unpacks to 255 in every channel.
            // Colors are ARGB, so 0x80FF0000 gives red 255, green 0, blue 0 and, through the
            // unsigned shift, alpha 128.
            int color = colors == null ? -1 : colors[i];
            vertices.method_22918(matrix, mesh[o], mesh[o + 1], mesh[o + 2])
                    .method_1336((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, color >>> 24)
                    .method_22913(mesh[o + 3], mesh[o + 4])
                    .method_22916(light)
                    .method_1344();
        }
    }

    static void look(net.minecraft.class_310 mc, float pitch) {
        mc.field_1724.field_5965 = pitch; // pitch: 0 horizontal, -90 straight up
    }

    static void selectSign(net.minecraft.class_310 mc) {
        // The loop never stops early, so when several slots from 0 to 8 match, the last one wins;
        // with no match the selection stays as it was.
        for (int slot = 0; slot < 9; slot++) {
            if (mc.field_1724.field_7514.method_5438(slot).method_7909() == net.minecraft.class_1802.field_8788) {
                mc.field_1724.field_7514.field_7545 = slot;
            }
        }
    }

    static void avoidExactAngles(net.minecraft.class_310 mc) {
        mc.field_1724.field_5965 = awayFromAxis(mc.field_1724.field_5965, true);
        mc.field_1724.field_6031 = awayFromAxis(mc.field_1724.field_6031, false);
    }

    /** Nudges an angle lying within 0.05 degrees of a multiple of 90 off that multiple. */
    private static float awayFromAxis(float degrees, boolean vertical) {
        // For 89.98, nearest is 90 and offset is -0.02, which is under the 0.05 threshold, so the
        // angle gets nudged.
        float nearest = Math.round(degrees / 90f) * 90f;
        float offset = degrees - nearest;
        if (Math.abs(offset) >= 0.05f) {
            return degrees;
        }
        // A pitch at a nonzero axis always moves toward zero: 90.02 becomes 89.95, while a yaw of
        // 90.02 becomes 90.05.
        if (vertical && nearest != 0) {
            return nearest > 0 ? nearest - 0.05f : nearest + 0.05f;
        }
        // The angle moves further to the side it already lies on, and an offset of exactly 0 goes
        // positive, so pitch 0 becomes 0.05 and yaw 180 becomes 180.05.
        return nearest + (offset < 0 ? -0.05f : 0.05f);
    }
}
