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
 * Version-specific access to Minecraft for the rest of the mod.
 */
final class Mc
{
    /** The sign block entity type, used as the renderer registry key. */
    static final class_2591<?> SIGN = class_2591.field_11911;

    /**
     * Resolved on the first fillSign call and reused after that.
     */
    private static Field signMessages;

    private Mc()
    {
    }

    /** The running Minecraft version id. */
    static String version()
    {
        return class_155.method_16673().comp_4025();
    }

    /** The GLFW window. */
    static class_1041 window(class_310 mc)
    {
        return mc.method_22683();
    }

    /** The open screen, or null. */
    static class_437 screen(class_310 mc)
    {
        return mc.field_1755;
    }

    static void setScreen(class_310 mc, class_437 screen)
    {
        mc.method_1507(screen);
    }

    /** A literal chat/screen text component. */
    static class_2561 text(String text)
    {
        return class_2561.method_43470(text);
    }

    /** A chat-feedback message. */
    static void chat(class_310 mc, String message)
    {
        mc.field_1705.method_1743().method_1812(class_2561.method_43470(message));
    }

    /** A keyboard key binding in the misc category. */
    static class_304 newKey(String name, int keyCode)
    {
        return new class_304(name, class_3675.class_307.field_1668, keyCode, "key.categories.misc");
    }

    /** The text of a sign's eight lines, front then back, unfiltered. */
    static String signText(class_2625 sign)
    {
        StringBuilder text = new StringBuilder();
        class_8242 front = sign.method_49853();
        class_8242 back = sign.method_49854();
        // Front lines come first, then back, joined with no separator, so "ab"+"c" and "a"+"bc"
        // give the same text.
        for (int i = 0; i < 4; i++)
        {
            text.append(front.method_49859(i, false).getString());
        }
        for (int i = 0; i < 4; i++)
        {
            text.append(back.method_49859(i, false).getString());
        }
        return text.toString();
    }

    /** Whether the open screen is the vanilla sign editor. */
    static boolean isSignEdit(class_437 screen)
    {
        return screen instanceof class_7743;
    }

    /** Fill the four lines of an open sign editor. */
    static void fillSign(class_437 screen, String[] lines)
    {
        // Looked up once by type and cached; the first String[] field of class_7743 is taken.
        if (signMessages == null)
        {
            signMessages = Reflect.fieldOfType(class_7743.class, String[].class);
        }
        String[] messages = (String[]) Reflect.get(signMessages, screen);
        // Copies exactly four entries into the editor's own array, so the open editor shows them;
        // fewer than four throws and extras are ignored.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    /**
     * Transform and append a batch's quads, using the caller's buffer and matrix.
     *
     * <p>Each vertex is five floats: x, y, z, u, v.
     */
    static void quads(class_4588 vertices, class_4587 poseStack, SignImage.Batch batch, int light)
    {
        class_4587.class_4665 pose = poseStack.method_23760();
        float[] mesh = batch.vertices;
        int[] colors = batch.colors;
        for (int i = 0; i < batch.vertexCount; i++)
        {
            // Five floats per vertex, so vertex 2 starts at float 10.
            int o = i * 5;
            // colors == null draws every vertex opaque white.
            int color = colors == null ? -1 : colors[i];
            // Colour is packed ARGB, e.g. 0x80FF0000 gives r 255, g 0, b 0, alpha 128; >>> keeps
            // alpha unsigned, and -1 gives 255 for all four.
            vertices.method_56824(pose, mesh[o], mesh[o + 1], mesh[o + 2])
                    .method_1336(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, color >>> 24)
                    .method_22913(mesh[o + 3], mesh[o + 4])
                    .method_60803(light);
        }
    }

    /** Set the player's pitch. */
    static void look(class_310 mc, float pitch)
    {
        mc.field_1724.method_36457(pitch);
    }

    /** Select a sign in the hotbar. */
    static void selectSign(class_310 mc)
    {
        // No break: every matching hotbar slot is selected in turn, so the last one wins; with
        // none, the selection is unchanged.
        for (int slot = 0; slot < 9; slot++)
        {
            if (mc.field_1724.method_31548().method_5438(slot).method_31574(class_1802.field_8788))
            {
                mc.field_1724.method_31548().method_61496(slot);
            }
        }
    }

    /** Does nothing on this version. */
    static void avoidExactAngles(class_310 mc)
    {
    }
}
