/*
 * Wraps the client calls the adapter needs in static helpers: it reads the version, window and
 * screen, sends chat text, builds a key from a name and code, reads and fills signs, emits
 * textured quads, nudges angles and picks a slot among the first nine. Each helper takes the
 * object it acts on as an argument. The only shared state is the reflected sign-message field,
 * which is looked up lazily.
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
import net.minecraft.class_2585;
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
    /**
     * Starts null and is set on the first fillSign call, so the reflective field search runs only
     * once.
     */
    private static Field SignMessages;

    private Mc() {
    }

    static String version() {
        return class_155.method_16673().getName();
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
        return new class_2585(text);
    }

    static void chat(class_310 mc, String message) {
        mc.field_1705.method_1743().method_1812(new class_2585(message));
    }

    static class_304 newKey(String name, int keyCode) {
        return new class_304(name, class_3675.class_307.field_1668, keyCode, "key.categories.misc");
    }

    static String signText(class_2625 sign) {
        // Joins the four lines with no separator, so line breaks are lost; for example, lines
        // "ab", "", "c", "" give "abc".
        StringBuilder text = new StringBuilder();
        for (int line = 0; line < 4; line++)
            text.append(sign.method_30843(line, false).getString());
        return text.toString();
    }

    static boolean isSignEdit(class_437 screen) {
        return (Object) screen instanceof class_498;
    }

    /**
     * Copies exactly the first four entries of lines into the screen's String[] field. Both arrays
     * need at least four elements, or arraycopy throws.
     */
    static void fillSign(class_437 screen, String[] lines) {
        if (SignMessages == null)
            SignMessages = Reflect.fieldOfType(class_498.class, String[].class);
        String[] messages = (String[]) Reflect.get(SignMessages, screen);
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    static void quads(class_4588 vertices, class_4587 poseStack, SignImage.Batch batch, int light) {
        class_1159 matrix = poseStack.method_23760().method_23761();
        float[] mesh = batch.vertices;
        int[] colors = batch.colors;
        for (int vertex = 0; vertex < batch.vertexCount; vertex++) {
            // Each vertex takes five floats: three position values, then two texture coordinates.
            // So vertex 2 starts at index 10.
            int offset = vertex * 5;
            // Colors are packed as alpha, red, green, blue bytes. With no colors array, -1 gives
            // 255 in every channel, and 0x80FF0000 unpacks to 255, 0, 0, 128; the unsigned shift
            // keeps alpha in 0 to 255 without a mask.
            int color = colors == null ? -1 : colors[vertex];
            vertices.method_22918(matrix, mesh[offset], mesh[offset + 1], mesh[offset + 2])
                    .method_1336(
                            color >> 16 & 255,
                            color >> 8 & 255,
                            color & 255,
                            color >>> 24)
                    .method_22913(mesh[offset + 3], mesh[offset + 4])
                    .method_22916(light).method_1344();
        }
    }

    static void look(class_310 mc, float pitch) {
        mc.field_1724.method_36457(pitch);
    }

    static void selectSign(class_310 mc) {
        // There is no break, so if several of the first nine slots match, the last one wins. If
        // none match, the selected slot is unchanged.
        for (int slot = 0; slot < 9; slot++)
            if (mc.field_1724.method_31548().method_5438(slot).method_31574(class_1802.field_8788))
                mc.field_1724.method_31548().field_7545 = slot;
    }

    static void avoidExactAngles(class_310 mc) {
        // The angle that look sets gets the vertical rule, and the other angle gets the horizontal
        // one.
        mc.field_1724.method_36457(awayFromAxis(mc.field_1724.method_36455(), true));
        mc.field_1724.method_36456(awayFromAxis(mc.field_1724.method_36454(), false));
    }

    // Nudges an angle lying within 0.05 degrees of a multiple of 90 off that axis.
    private static float awayFromAxis(float degrees, boolean vertical) {
        // For example, 89.98 gives nearest 90 and offset -0.02.
        float nearest = Math.round(degrees / 90.F) * 90.F;
        float offset = degrees - nearest;
        if (Math.abs(offset) >= .05F)
            return degrees;
        // A vertical angle near ±90 is pulled toward zero, so 89.98 becomes 89.95 and the angle
        // never passes the axis. Near 0 it falls through to the general rule.
        if (vertical && nearest != 0.F)
            return nearest > 0.F ? nearest - .05F : nearest + .05F;
        // Otherwise the angle moves 0.05 from the axis on the side it already lies, so 180.01
        // becomes 180.05, and an exact 0 becomes 0.05.
        return nearest + (offset < 0.F ? -.05F : .05F);
    }
}
