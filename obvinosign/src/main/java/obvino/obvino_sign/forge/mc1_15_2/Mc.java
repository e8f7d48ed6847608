/*
 * Gathers the game calls for this build that the other classes use: screen access, chat, key
 * creation, sign text, filling a sign screen by reflection, vertex output for image batches, and
 * tweaks to the player's view angles and hotbar.
 */
package obvino.obvino_sign.forge.mc1_15_2;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.vertex.IVertexBuilder;

import java.lang.reflect.Field;

import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.MainWindow;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.EditSignScreen;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.renderer.Matrix4f;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.client.util.InputMappings;
import net.minecraft.item.Items;
import net.minecraft.tileentity.SignTileEntity;
import net.minecraft.tileentity.TileEntityType;
import net.minecraft.util.SharedConstants;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;

final class Mc {
    static final TileEntityType<?> SIGN = TileEntityType.field_200978_i;
    /**
     * The EditSignScreen field of type SignTileEntity, found by reflection on the first fillSign
     * call and reused afterwards.
     */
    private static Field signMessages;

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

    static ITextComponent text(String text) {
        return new StringTextComponent(text);
    }

    static void chat(Minecraft mc, String message) {
        mc.field_71456_v_2.func_146158_b().func_146227_a(new StringTextComponent(message));
    }

    static KeyBinding newKey(String name, int keyCode) {
        return new KeyBinding(name, InputMappings.Type.KEYSYM, keyCode, "key.categories.misc");
    }

    /**
     * Joins the four lines with no separator, so line breaks are lost: lines "ab","","","" and
     * "a","b","","" both give "ab".
     */
    static String signText(SignTileEntity sign) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) text.append(sign.func_212366_a(i).getString());
        return text.toString();
    }

    static boolean isSignEdit(Screen screen) {
        return screen instanceof EditSignScreen;
    }

    /**
     * The screen must be an EditSignScreen with its sign set, and lines needs at least four
     * entries.
     */
    static void fillSign(Screen screen, String[] lines) {
        if (signMessages == null) signMessages = Reflect.fieldOfType(EditSignScreen.class, SignTileEntity.class);
        SignTileEntity sign = (SignTileEntity)Reflect.get(signMessages, screen);
        for (int i = 0; i < 4; i++) sign.func_212365_a(i, new StringTextComponent(lines[i]));
    }

    /**
     * Vertex i reads five floats starting at i*5: x, y, z, then u, v. The position goes through
     * the top matrix of poseStack. Colors are packed ARGB, and with no colors array -1 yields
     * opaque white. For example 0x80FF0000 gives r 255, g 0, b 0, and alpha 128 through the
     * unsigned shift.
     */
    static void quads(IVertexBuilder vertices, MatrixStack poseStack, SignImage.Batch batch, int light) {
        Matrix4f matrix = poseStack.func_227866_c_().func_227870_a_();
        float[] mesh = batch.vertices;
        int[] colors = batch.colors;
        for (int i = 0; i < batch.vertexCount; i++) {
            int o = i * 5;
            int color = colors == null ? -1 : colors[i];
            vertices.func_227888_a_(matrix, mesh[o], mesh[o + 1], mesh[o + 2])
                    .func_225586_a_(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, color >>> 24)
                    .func_225583_a_(mesh[o + 3], mesh[o + 4]).func_227886_a_(light).func_181675_d();
        }
    }

    static void look(Minecraft mc, float pitch) {
        mc.field_71439_g_3.field_70125_A = pitch;
    }

    /**
     * Checks hotbar slots 0 to 8 and selects the last slot that holds Items.field_222071_kr; if
     * none does, the selection stays as it was.
     */
    static void selectSign(Minecraft mc) {
        for (int slot = 0; slot < 9; slot++)
            if (mc.field_71439_g_3.field_71071_by.func_70301_a(slot).func_77973_b() == Items.field_222071_kr)
                mc.field_71439_g_3.field_71071_by.field_70461_c = slot;
    }

    /**
     * Treats field_70125_A as the vertical angle and field_70177_z as the horizontal one.
     */
    static void avoidExactAngles(Minecraft mc) {
        mc.field_71439_g_3.field_70125_A = awayFromAxis(mc.field_71439_g_3.field_70125_A, true);
        mc.field_71439_g_3.field_70177_z = awayFromAxis(mc.field_71439_g_3.field_70177_z, false);
    }

    /**
     * An angle within 0.05 of a multiple of 90 moves to exactly 0.05 away from it, on the side it
     * already lies on: 90.01 gives 90.05, -0.02 gives -0.05, and 0 gives 0.05. A vertical angle
     * near a nonzero multiple is pushed toward 0 instead: 90.02 gives 89.95, and -90 gives -89.95.
     * Angles farther away are returned unchanged.
     */
    private static float awayFromAxis(float degrees, boolean vertical) {
        float nearest = Math.round(degrees / 90.0F) * 90.0F;
        float offset = degrees - nearest;
        if (Math.abs(offset) >= 0.05F) return degrees;
        if (vertical && nearest != 0.0F) return nearest > 0.0F ? nearest - 0.05F : nearest + 0.05F;
        return nearest + (offset < 0.0F ? -0.05F : 0.05F);
    }
}
