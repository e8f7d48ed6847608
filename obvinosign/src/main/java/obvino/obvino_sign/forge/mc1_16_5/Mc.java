/*
 * Static helpers for this Minecraft version: screen and chat access, key creation, reading sign
 * text and filling the sign editor through fields found by type via reflection, emitting textured
 * quads for SignImage batches, and adjusting player angles. The two reflective fields start null,
 * are looked up on first use and are cached in static fields, so later calls skip the search.
 */
package obvino.obvino_sign.forge.mc1_16_5;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.vertex.IVertexBuilder;

import java.lang.reflect.Field;

import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.MainWindow;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.EditSignScreen;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.client.util.InputMappings;
import net.minecraft.item.Items;
import net.minecraft.tileentity.SignTileEntity;
import net.minecraft.tileentity.TileEntityType;
import net.minecraft.util.SharedConstants;
import net.minecraft.util.math.vector.Matrix4f;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;

/** Small helpers that smooth over the Minecraft 1.16 API shape for this version. */
final class Mc {
    static final TileEntityType<?> SIGN = TileEntityType.field_200978_i;
    private static Field signMessages;
    private static Field signLines;

    private Mc() {
    }

    static String version() {
        return SharedConstants.func_215069_a().getName();
    }

    static MainWindow window(Minecraft mc) {
        return mc.func_228018_at_();
    }

    static Screen screen(Minecraft mc) {
        return mc.field_71462_r_2;
    }

    static void setScreen(Minecraft mc, Screen screen) {
        mc.func_147108_a(screen);
    }

    static ITextComponent text(String value) {
        return new StringTextComponent(value);
    }

    static void chat(Minecraft mc, String message) {
        mc.field_71456_v_2.func_146158_b().func_146227_a(new StringTextComponent(message));
    }

    static KeyBinding newKey(String name, int keyCode) {
        return new KeyBinding(name, InputMappings.Type.KEYSYM, keyCode, "key.categories.misc");
    }

    /** The plain text of all sign lines, concatenated. */
    static String signText(SignTileEntity sign) {
        StringBuilder text = new StringBuilder();
        if (signLines == null) signLines = Reflect.fieldOfType(SignTileEntity.class, ITextComponent[].class);
        // Null lines are skipped and lines join with no separator, so "ab", "", null, "cd" yields
        // "abcd".
        for (ITextComponent line : (ITextComponent[]) Reflect.get(signLines, sign)) {
            if (line != null) text.append(line.getString());
        }
        return text.toString();
    }

    static boolean isSignEdit(Screen screen) {
        return screen instanceof EditSignScreen;
    }

    /** Copies four lines into Minecraft's own sign editor. */
    static void fillSign(Screen screen, String[] lines) {
        if (signMessages == null) signMessages = Reflect.fieldOfType(EditSignScreen.class, String[].class);
        String[] editing = (String[]) Reflect.get(signMessages, screen);
        // Copies exactly four entries, so both lines and the editor's array need at least four
        // elements or arraycopy throws.
        System.arraycopy(lines, 0, editing, 0, 4);
    }

    /** Emits one batch of textured, colored vertices with the given light value. */
    static void quads(IVertexBuilder vertices, MatrixStack poseStack, SignImage.Batch batch, int light) {
        Matrix4f matrix = poseStack.func_227866_c_().func_227870_a_();
        float[] mesh = batch.vertices;
        int[] colors = batch.colors;
        // mesh must hold at least vertexCount * 5 floats.
        for (int i = 0; i < batch.vertexCount; i++) {
            int o = i * 5; // x, y, z, u, v per vertex
            // Without a color array every vertex is opaque white; otherwise ARGB is split with >>>
            // for alpha, so 0x80FF0000 gives red 255, green 0, blue 0, alpha 128 rather than a
            // negative value.
            int color = colors == null ? 0xFFFFFFFF : colors[i];
            vertices.func_227888_a_(matrix, mesh[o], mesh[o + 1], mesh[o + 2])
                    .func_225586_a_((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, color >>> 24)
                    .func_225583_a_(mesh[o + 3], mesh[o + 4])
                    .func_227886_a_(light)
                    .func_181675_d();
        }
    }

    /** Self-test: sets the player's pitch. */
    static void look(Minecraft mc, float pitch) {
        mc.field_71439_g_3.field_70125_A = pitch;
    }

    /** Self-test: selects a hotbar slot holding a sign. */
    static void selectSign(Minecraft mc) {
        // The loop does not stop at a match, so the last of the nine slots holding the item is
        // selected.
        for (int slot = 0; slot < 9; slot++) {
            if (mc.field_71439_g_3.field_71071_by.func_70301_a(slot).func_77973_b() == Items.field_222071_kr) {
                mc.field_71439_g_3.field_71071_by.field_70461_c = slot;
            }
        }
    }

    /** Nudges the player's pitch and yaw off exact multiples of 90 degrees. */
    static void avoidExactAngles(Minecraft mc) {
        mc.field_71439_g_3.field_70125_A = awayFromAxis(mc.field_71439_g_3.field_70125_A, true);
        mc.field_71439_g_3.field_70177_z = awayFromAxis(mc.field_71439_g_3.field_70177_z, false);
    }

    /** Keeps a degree value at least 0.05 degrees away from the nearest multiple of 90. */
    private static float awayFromAxis(float degrees, boolean vertical) {
        float nearest = Math.round(degrees / 90f) * 90f;
        float offset = degrees - nearest;
        // Values already 0.05 or more from the nearest multiple of 90 pass through unchanged.
        if (Math.abs(offset) >= 0.05f) return degrees;
        // Pitch near a nonzero multiple is pulled toward zero, e.g. 89.98 becomes 89.95 and -90
        // becomes -89.95, so it stays inside that range.
        if (vertical && nearest != 0f) return nearest > 0f ? nearest - 0.05f : nearest + 0.05f;
        // Otherwise the value moves to the side its offset was on, with an exact hit going
        // positive: yaw 180.01 or 180 becomes 180.05, and pitch -0.02 becomes -0.05.
        return nearest + (offset < 0f ? -0.05f : 0.05f);
    }
}
