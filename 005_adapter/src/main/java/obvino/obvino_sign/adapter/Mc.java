/*
 * Static, non-instantiable helpers that each wrap one or a few calls on the game classes, so the
 * rest of the adapter goes through this one place. The only shared state is the reflected field
 * that fillSign caches. quads turns a SignImage.Batch into emitted vertices, and avoidExactAngles
 * uses awayFromAxis on both view angles.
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

import org.joml.Matrix4f;

final class Mc {
    final static class_2591<?> SIGN = class_2591.field_11911;
    /**
     * Null until the first fillSign call looks it up, then reused by every later call.
     */
    private static Field signMessages;

    private Mc() {
    }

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

    static class_304 newKey(String name, int keyCode) {
        return new class_304(name, class_3675.class_307.field_1668, keyCode, "key.categories.misc");
    }

    static String signText(class_2625 sign) {
        StringBuilder text = new StringBuilder();
        // Reads exactly four lines with false and joins them with no separator, so "ab", "c" and
        // two empty lines give "abc".
        for (int i = 0; i < 4; i++) text.append(sign.method_30843(i, false).getString());
        return text.toString();
    }

    static boolean isSignEdit(class_437 screen) {
        return screen instanceof class_7743;
    }

    static void fillSign(class_437 screen, String[] lines) {
        // The field is found by its String[] type, not by name, so the screen passed in must be a
        // class_7743, which isSignEdit checks.
        if (signMessages == null) signMessages = Reflect.fieldOfType(class_7743.class, String[].class);
        String[] messages = (String[]) Reflect.get(signMessages, screen);
        // Writes into the screen's own array; lines needs at least four entries, and any extra
        // entries are ignored.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    // Each vertex takes 5 floats in the mesh: x, y, z, u, v.
    static void quads(class_4588 vertices, class_4587 poseStack, SignImage.Batch batch, int light) {
        Matrix4f matrix = poseStack.method_23760().method_23761();
        float[] mesh = batch.vertices;
        int[] colors = batch.colors;
        for (int i = 0; i < batch.vertexCount; i++) {
            int o = i * 5;
            // Without colors each vertex gets -1, which unpacks to 255 on every channel;
            // 0x80FF0000 gives red 255, green 0, blue 0 and alpha 128, with >>> keeping alpha
            // unsigned.
            int color = colors == null ? -1 : colors[i];
            vertices.method_22918(matrix, mesh[o], mesh[o + 1], mesh[o + 2])
                    .method_1336((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, color >>> 24)
                    .method_22913(mesh[o + 3], mesh[o + 4]).method_22916(light).method_1344();
        }
    }

    static void look(class_310 mc, float pitch) {
        mc.field_1724.method_36457(pitch);
    }

    static void selectSign(class_310 mc) {
        // The loop checks slots 0 to 8 without stopping, so the last matching slot is selected;
        // with no match the selection stays unchanged.
        for (int slot = 0; slot < 9; slot++) {
            if (mc.field_1724.method_31548().method_5438(slot).method_31574(class_1802.field_8788))
                mc.field_1724.method_31548().field_7545 = slot;
        }
    }

    static void avoidExactAngles(class_310 mc) {
        mc.field_1724.method_36457(awayFromAxis(mc.field_1724.method_36455(), true));
        mc.field_1724.method_36456(awayFromAxis(mc.field_1724.method_36454(), false));
    }

    // Moves an angle lying within 0.05 degrees of a multiple of 90 to 0.05 degrees off it;
    // for a vertical angle at a non-zero multiple the nudge points back towards the horizon.
    private static float awayFromAxis(float degrees, boolean vertical) {
        // With vertical true, 89.98 has nearest 90 and returns 89.95; with vertical false, 180.01
        // returns 180.05, and an exact 0 returns 0.05.
        float nearest = Math.round(degrees / 90.0f) * 90.0f;
        float offset = degrees - nearest;
        if (Math.abs(offset) >= 0.05f) return degrees;
        if (vertical && nearest != 0.0f) return nearest > 0.0f ? nearest - 0.05f : nearest + 0.05f;
        return nearest + (offset < 0.0f ? -0.05f : 0.05f);
    }
}
