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

/**
 * The version-specific Minecraft calls the rest of the mod goes through:
 * the sign block-entity type, screens, chat, key mappings, sign text and
 * vertex output.
 */
final class Mc {

    /** The sign block-entity type. */
    static final class_2591<?> SIGN = class_2591.field_11911;

    /** Minecraft's version name. */
    static String version() {
        return class_155.method_16673().getName();
    }

    /** The game window. */
    static class_1041 window(class_310 minecraft) {
        return minecraft.method_22683();
    }

    /** The open screen, or {@code null} if none. */
    static class_437 screen(class_310 minecraft) {
        return minecraft.field_1755;
    }

    /** Opens the given screen. */
    static void setScreen(class_310 minecraft, class_437 screen) {
        minecraft.method_1507(screen);
    }

    /** A plain text component. */
    static class_2561 text(String string) {
        return class_2561.method_43470(string);
    }

    /** Adds a plain message to the chat. */
    static void chat(class_310 minecraft, String message) {
        minecraft.field_1705.method_1743().method_1812(class_2561.method_43470(message));
    }

    /** A keyboard key mapping in the misc category. */
    static class_304 newKey(String name, int code) {
        return new class_304(
                name, class_3675.class_307.field_1668, code,
                "key.categories.misc"
        );
    }

    /**
     * The four front lines of the sign, joined into one string.
     */
    static String signText(class_2625 sign) {
        StringBuilder text = new StringBuilder();
        for (int line = 0; line < 4; line++) {
            text.append(sign.method_30843(line, false).getString());
        }
        return text.toString();
    }

    static boolean isSignEdit(class_437 screen) {
        return screen instanceof class_7743;
    }

    /**
     * Copies the lines into the sign edit screen's message array, found by
     * reflection as the screen's {@code String[]} field.
     */
    private static Field signMessages;

    static void fillSign(class_437 screen, String[] messages) {
        if (signMessages == null) {
            // Looked up on the first call and reused after that.
            signMessages = Reflect.fieldOfType(class_7743.class,
                    String[].class);
        }
        String[] target = (String[]) Reflect.get(signMessages, screen);
        // Copies exactly four lines. Entries past the fourth are ignored, and a messages array
        // shorter than four throws.
        System.arraycopy(messages, 0, target, 0, 4);
    }

    /**
     * Draws one texture's quads with the current transform. Each vertex
     * takes five floats (position, then uv); without colors the vertices
     * are opaque white.
     */
    static void quads(class_4588 vertices, class_4587 poseStack,
                      SignImage.Batch batch, int light) {
        Matrix4f matrix = poseStack.method_23760().method_23761();
        float[] mesh = batch.vertices;
        int[] colors = batch.colors;
        // Only vertexCount vertices are drawn, whatever the length of the arrays.
        for (int vertex = 0; vertex < batch.vertexCount; vertex++) {
            // Vertex 2 starts at float 10: x, y and z at 10 to 12, then u and v at 13 and 14.
            int offset = vertex * 5;
            // Colors are packed ARGB, and ~0 gives 255 in every channel. Alpha uses >>> so the top
            // byte stays 0 to 255; for example, 0x80FF0000 gives red 255, green 0, blue 0 and
            // alpha 128.
            int color = colors == null ? ~0 : colors[vertex];
            vertices.method_22918(matrix, mesh[offset], mesh[offset + 1],
                            mesh[offset + 2])
                    .method_1336(color >> 16 & 0xFF, color >> 8 & 0xFF,
                            color & 0xFF, color >>> 24)
                    .method_22913(mesh[offset + 3], mesh[offset + 4])
                    .method_22916(light)
                    .method_1344();
        }
    }

    /**
     * Sets the player's vertical angle in degrees.
     */
    static void look(class_310 minecraft, float degrees) {
        minecraft.field_1724.method_36457(degrees);
    }

    /**
     * Selects a hotbar slot holding an oak sign item; with several, the
     * last one wins.
     */
    static void selectSign(class_310 minecraft) {
        for (int slot = 0; slot < 9; slot++) {
            // There is no break, so a later matching slot overrides an earlier one. With no match,
            // the selected slot stays unchanged.
            if (minecraft.field_1724.method_31548().method_5438(slot).method_31574(class_1802.field_8788)) {
                minecraft.field_1724.method_31548().field_7545 = slot;
            }
        }
    }

    /**
     * Nudges the player's pitch and yaw off exact multiples of 90 degrees.
     */
    static void avoidExactAngles(class_310 minecraft) {
        minecraft.field_1724.method_36457(
                awayFromAxis(minecraft.field_1724.method_36455(), true)
        );
        minecraft.field_1724.method_36456(
                awayFromAxis(minecraft.field_1724.method_36454(), false)
        );
    }

    /**
     * Moves an angle lying within 0.05 degrees of a multiple of 90 to 0.05
     * degrees off it. A vertical angle near plus or minus 90 is moved back
     * toward level.
     */
    private static float awayFromAxis(float degrees, boolean vertical) {
        // For example, pitch 89.97 has nearest 90 and toward -0.03, so it becomes 89.95. Yaw
        // 180.02 becomes 180.05.
        float nearest = Math.round(degrees / 90.0F) * 90.0F;
        float toward = degrees - nearest;
        // An angle exactly 0.05 away already counts as off the axis.
        if (Math.abs(toward) >= 0.05F) {
            // Already off the axis.
            return degrees;
        }
        // Pushing by the sign of toward could move a pitch past plus or minus 90 (exactly 90 would
        // become 90.05), so the pitch moves toward level instead.
        if (vertical && nearest != 0.0F) {
            return nearest > 0.0F ? nearest - 0.05F : nearest + 0.05F;
        }
        // An angle exactly on the axis has toward 0 and goes to the positive side, so yaw 0
        // becomes 0.05.
        return nearest + (toward < 0.0F ? -0.05F : 0.05F);
    }

    private Mc() {}
}
