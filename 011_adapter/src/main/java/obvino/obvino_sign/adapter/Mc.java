/*
 * Wraps the game calls that the sign code needs in static helpers, so callers work with strings,
 * floats and SignImage batches. Text helpers build chat messages and join a sign's four lines,
 * while fillSign writes four lines into the edit screen's String[] field, which is found by
 * reflection once and cached in signMessages. quads streams a batch into a vertex consumer, and
 * the angle helpers adjust field_1724's two view angles.
 */
package obvino.obvino_sign.adapter;

import java.lang.reflect.Field;

import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.class_1041;
import net.minecraft.class_1159;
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
import net.minecraft.class_498;

final class Mc {

    static final class_2591<?> SIGN = class_2591.field_11911;

    // Text line array of the sign edit screen, looked up lazily by type.
    private static Field signMessages;

    private Mc() {}

    static String version() {
        return class_155.method_16673().getName();
    }

    static class_1041 window(final class_310 mc) {
        return mc.method_22683();
    }

    static class_437 screen(final class_310 mc) {
        return mc.field_1755;
    }

    static void setScreen(final class_310 mc, final class_437 screen) {
        mc.method_1507(screen);
    }

    static class_2561 text(final String text) {
        return class_2561.method_43470(text);
    }

    static void chat(final class_310 mc, final String message) {
        mc.field_1705.method_1743().method_1812(class_2561.method_43470(message));
    }

    static class_304 newKey(final String name, final int keyCode) {
        return new class_304(name, class_3675.class_307.field_1668, keyCode, "key.categories.misc");
    }

    static String signText(final class_2625 sign) {
        final StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) text.append(sign.method_30843(i, false).getString());
        return text.toString();
    }

    static boolean isSignEdit(final class_437 screen) {
        return screen instanceof class_498;
    }

    static void fillSign(final class_437 screen, final String[] lines) {
        // Only the first call pays for the reflective lookup; later calls reuse the cached field.
        if (signMessages == null) signMessages = Reflect.fieldOfType(class_498.class, String[].class);
        final String[] messages = (String[]) Reflect.get(signMessages, screen);
        // Copies into the screen's own array in place; lines and that array both need at least
        // four entries or arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    static void quads(final class_4588 vertices, final class_4587 poseStack, final SignImage.Batch batch, final int light) {
        final class_1159 matrix = poseStack.method_23760().method_23761();
        final float[] mesh = batch.vertices;
        final int[] colors = batch.colors;
        // batch.vertices needs five floats for each of vertexCount vertices, and colors, if
        // present, one int each.
        for (int i = 0; i < batch.vertexCount; i++) {
            // Each vertex is x, y, z, u, v; colors are packed ARGB, white when absent.
            final int o = i * 5;
            final int color = colors == null ? -1 : colors[i];
            // For 0x80FF0000 this yields red 255, green 0, blue 0, alpha 128; the unsigned shift
            // keeps alpha in 0 to 255.
            vertices.method_22918(matrix, mesh[o], mesh[o + 1], mesh[o + 2])
                    .method_1336((color >> 16) & 255, (color >> 8) & 255, color & 255, color >>> 24)
                    .method_22913(mesh[o + 3], mesh[o + 4])
                    .method_22916(light)
                    .method_1344();
        }
    }

    static void look(final class_310 mc, final float pitch) {
        mc.field_1724.method_36457(pitch);
    }

    static void selectSign(final class_310 mc) {
        for (int slot = 0; slot < 9; slot++) {
            // No break, so the last matching hotbar slot wins; with no match the selection stays
            // unchanged.
            if (mc.field_1724.method_31548().method_5438(slot).method_31574(class_1802.field_8788)) mc.field_1724.method_31548().field_7545 = slot;
        }
    }

    static void avoidExactAngles(final class_310 mc) {
        mc.field_1724.method_36457(awayFromAxis(mc.field_1724.method_36455(), true));
        mc.field_1724.method_36456(awayFromAxis(mc.field_1724.method_36454(), false));
    }

    // Nudges an angle lying within 0.05 degrees of a multiple of 90 slightly off it;
    // vertical angles at +-90 are moved back toward the horizon.
    private static float awayFromAxis(final float degrees, final boolean vertical) {
        // Vertical 89.98 gives nearest 90 and offset -0.02, so it returns 89.95; horizontal 180.01
        // returns 180.05, and exactly 0 returns 0.05.
        final float nearest = Math.round(degrees / 90.0F) * 90.0F;
        final float offset = degrees - nearest;
        // Angles at least 0.05 from the nearest multiple are returned untouched.
        if (Math.abs(offset) >= 0.05F) return degrees;
        if (vertical && nearest != 0.0F) return nearest > 0.0F ? nearest - 0.05F : nearest + 0.05F;
        return nearest + (offset < 0.0F ? -0.05F : 0.05F);
    }

}
