/*
 * Collects in one class the direct calls into the game's classes that the adapter makes, so the
 * rest of the adapter calls these static helpers. Most helpers forward a single call. signText,
 * fillSign, quads and selectSign carry their own logic. fillSign looks up a reflected field on
 * first use and keeps it in the shared signMessages.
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

import org.joml.Matrix4f;

/**
 * Thin wrappers around the game members the adapter uses.
 */
final class Mc {
    private Mc() {
    }

    static final class_2591<?> SIGN = class_2591.field_11911;

    /**
     * Found lazily by fillSign on its first call and reused by every later call.
     */
    private static Field signMessages;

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

    static class_2561 text(String s) {
        return class_2561.method_43470(s);
    }

    static void chat(class_310 mc, String s) {
        mc.field_1705.method_1743().method_1812(class_2561.method_43470(s));
    }

    static class_304 newKey(String name, int glfwKey) {
        return new class_304(name, class_3675.class_307.field_1668, glfwKey, "key.categories.misc");
    }

    /**
     * Joins the four lines from method_49853 and then the four from method_49854 with no
     * separator, so the result is eight pieces in face order.
     */
    static String signText(class_2625 sign) {
        StringBuilder out = new StringBuilder();
        class_8242 front = sign.method_49853();
        class_8242 back = sign.method_49854();
        for (int i = 0; i < 4; i++) out.append(front.method_49859(i, false).getString());
        for (int i = 0; i < 4; i++) out.append(back.method_49859(i, false).getString());
        return out.toString();
    }

    static boolean isSignEdit(class_437 screen) {
        return screen instanceof class_7743;
    }

    /**
     * The screen must be a class_7743 (isSignEdit checks this) and lines must hold at least four
     * entries. Only the first four are copied, in place, into the screen's own array.
     */
    static void fillSign(class_437 screen, String[] lines) {
        if (signMessages == null)
            signMessages = Reflect.fieldOfType(class_7743.class, String[].class);
        String[] messages = (String[]) Reflect.get(signMessages, screen);
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    /**
     * Each vertex takes five floats from batch.vertices: x, y, z, then u, v. When colors is null,
     * every vertex gets 0xFFFFFFFF.
     */
    static void quads(class_4588 vertices, class_4587 poseStack, SignImage.Batch batch, int light) {
        Matrix4f pose = poseStack.method_23760().method_23761();
        float[] mesh = batch.vertices;
        int[] colors = batch.colors;
        for (int i = 0; i < batch.vertexCount; i++) {
            int base = i * 5;
            int argb = colors == null ? 0xFFFFFFFF : colors[i];
            // Colors are unpacked from ARGB, so 0x80FF0000 gives 255, 0, 0 with alpha 128. The
            // unsigned shift keeps alpha from going negative.
            vertices.method_22918(pose, mesh[base], mesh[base + 1], mesh[base + 2])
                    .method_1336((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, argb >>> 24)
                    .method_22913(mesh[base + 3], mesh[base + 4])
                    .method_22916(light)
                    .method_1344();
        }
    }

    static void avoidExactAngles(class_310 mc) {
    }

    static void look(class_310 mc, float pitch) {
        mc.field_1724.method_36457(pitch);
    }

    /**
     * Checks slots 0 to 8 in order and selects each match, so the last matching slot wins. With no
     * match, the selection is left as it was.
     */
    static void selectSign(class_310 mc) {
        for (int slot = 0; slot < 9; slot++) {
            if (mc.field_1724.method_31548().method_5438(slot).method_31574(class_1802.field_8788)) {
                mc.field_1724.method_31548().field_7545 = slot;
            }
        }
    }
}
