/*
 * Static helpers over the game calls this package needs: screens, window, chat, keys, sign text,
 * sign vertices and the player's view angles. Reflected fields are looked up by type on first use
 * and cached in static fields.
 */
package obvino.obvino_sign.forge.mc1_16_1;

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

/**
 * 1.16.1 のゲーム API を直接呼ぶ薄い層。
 */
final class Mc {
    private Mc() { }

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

    static void chat(Minecraft mc, String line) {
        mc.field_71456_v_2.func_146158_b().func_146227_a(new StringTextComponent(line));
    }

    static final TileEntityType<?> SIGN = TileEntityType.field_200978_i;

    static KeyBinding newKey(String name, int keyCode) {
        return new KeyBinding(name, InputMappings.Type.KEYSYM, keyCode, "key.categories.misc");
    }

    private static Field signMessages;

    private static Field signLines;

    /**
     * Joins the non-null lines with no separator, so A, B, null, C gives ABC.
     */
    static String signText(SignTileEntity sign) {
        StringBuilder text = new StringBuilder();
        if (signLines == null) {
            signLines = Reflect.fieldOfType(SignTileEntity.class, ITextComponent[].class);
        }
        ITextComponent[] lines = (ITextComponent[]) Reflect.get(signLines, sign);
        for (ITextComponent line : lines) {
            if (line != null) text.append(line.getString());
        }
        return text.toString();
    }

    static boolean isSignEdit(Screen screen) {
        return screen instanceof EditSignScreen;
    }

    /** 看板編集画面が持つ文字バッファへ 4 行を書き込む */
    static void fillSign(Screen screen, String[] lines) {
        if (signMessages == null) {
            signMessages = Reflect.fieldOfType(EditSignScreen.class,
                    String[].class);
        }
        String[] messages = (String[]) Reflect.get(signMessages, screen);
        // Exactly four entries are copied, so lines and the screen's array must each hold at least
        // four or arraycopy throws.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    /**
     * 焼けた {@link SignImage.Batch} の頂点（位置 3 + UV 2 の 5 要素ずつ）を書き出す。
     */
    static void quads(IVertexBuilder vertices, MatrixStack poseStack, SignImage.Batch batch, int light) {
        Matrix4f matrix = poseStack.func_227866_c_().func_227870_a_();
        float[] mesh = batch.vertices;
        int[] colors = batch.colors;
        // Vertex i reads mesh[5i] to mesh[5i+4], so vertices needs vertexCount*5 floats and
        // colors, when present, vertexCount entries.
        for (int i = 0; i < batch.vertexCount; i++) {
            int o = i * 5;
            // Null colors mean opaque white; otherwise ARGB splits into r, g, b and an alpha taken
            // with >>>, so 0x80FF0000 gives 255, 0, 0, 128.
            int color = colors == null ? 0xFFFFFFFF : colors[i];
            vertices.func_227888_a_(matrix, mesh[o], mesh[o + 1], mesh[o + 2])
                    .func_225586_a_((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, color >>> 24)
                    .func_225583_a_(mesh[o + 3], mesh[o + 4])
                    .func_227886_a_(light)
                    .func_181675_d();
        }
    }

    static void look(Minecraft mc, float pitch) {
        // Writes the field that avoidExactAngles treats as the vertical angle.
        mc.field_71439_g_3.field_70125_A = pitch;
    }

    static void selectSign(Minecraft mc) {
        // There is no break, so with several matches the last slot wins; with none, the selection
        // stays as it was.
        for (int slot = 0; slot < 9; slot++) {
            if (mc.field_71439_g_3.field_71071_by.func_70301_a(slot).func_77973_b() == Items.field_222071_kr) {
                mc.field_71439_g_3.field_71071_by.field_70461_c = slot;
            }
        }
    }

    /** プレイヤーの視線角が 90 度刻みの軸ちょうどにならないよう少しずらす */
    static void avoidExactAngles(Minecraft mc) {
        mc.field_71439_g_3.field_70125_A = awayFromAxis(mc.field_71439_g_3.field_70125_A, true);
        mc.field_71439_g_3.field_70177_z = awayFromAxis(mc.field_71439_g_3.field_70177_z, false);
    }

    private static float awayFromAxis(float degrees, boolean vertical) {
        float nearest = Math.round(degrees / 90f) * 90f;
        float offset = degrees - nearest;
        // Angles 0.05 or more from the nearest multiple of 90 come back unchanged.
        if (Math.abs(offset) >= 0.05f) return degrees;
        // Vertical angles near a non-zero axis move toward 0: 89.98 becomes 89.95, and -90.0
        // becomes -89.95.
        if (vertical && nearest != 0f) return nearest > 0f ? nearest - 0.05f : nearest + 0.05f;
        // Otherwise the angle moves 0.05 off the axis on its own side, and an exact hit goes
        // positive: 180.0 becomes 180.05 and 179.97 becomes 179.95.
        return nearest + (offset < 0f ? -0.05f : 0.05f);
    }
}
