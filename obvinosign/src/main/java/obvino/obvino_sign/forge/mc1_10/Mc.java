/*
 * Static helpers that wrap the Minecraft client singleton for the rest of the package: world and
 * player checks, chat output, reading and writing sign lines, sign position and lighting, and the
 * self-test actions used by PlatformImpl.
 */
package obvino.obvino_sign.forge.mc1_10;

import java.io.File;
import java.util.List;

import net.minecraft.block.BlockWallSign;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntitySign;
import net.minecraft.util.text.TextComponentString;

/**
 * マインクラフト操作を薄くまとめたもの。
 */
final class Mc {
    /**
     * Returned by PlatformImpl.maxSignLineLength.
     */
    static final int MAX_SIGN_LINE_LENGTH = 80;

    private Mc() {
    }

    private static final Minecraft mc = Minecraft.func_71410_x();

    static boolean inWorld() {
        return mc.field_71441_e != null && mc.field_71439_g_2 != null;
    }

    static boolean isSpectator() {
        return mc.field_71439_g_2 != null
                && mc.field_71439_g_2.func_175149_v();
    }

    static File gameDirectory() {
        return mc.field_71412_D;
    }

    static void execute(Runnable task) {
        mc.func_152344_a(task);
    }

    static void chat(String message) {
        mc.field_71456_v.func_146158_b().func_146227_a(new TextComponentString(message));
    }

    static void attach(SignRenderer renderer, TileEntityRendererDispatcher dispatcher) {
        renderer.func_147497_a(dispatcher);
    }

    // ---- 看板 ----

    static String signText(TileEntitySign sign) {
        // Concatenates the four lines without separators and skips null entries; lines "ab", null,
        // "c" and "" give "abc".
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            if (sign.field_145915_a_3[i] != null) {
                text.append(sign.field_145915_a_3[i].func_150260_c());
            }
        }
        return text.toString();
    }

    /**
     * lines must hold at least four entries; each of the four sign lines is replaced with a new
     * component.
     */
    static void setSignText(TileEntitySign sign, String[] lines) {
        for (int i = 0; i < 4; i++) {
            sign.field_145915_a_3[i] = new TextComponentString(lines[i]);
        }
    }

    static boolean isWallSign(TileEntitySign sign) {
        return sign.func_145838_q() instanceof BlockWallSign;
    }

    /**
     * Requires a loaded world, since field_71441_e is dereferenced without a check.
     */
    static List<?> tileEntities() {
        return mc.field_71441_e.field_147482_g;
    }

    /**
     * Block coordinates of the sign, returned as doubles.
     */
    static double x(TileEntitySign sign) {
        return sign.func_174877_v().func_177958_n();
    }

    static double y(TileEntitySign sign) {
        return sign.func_174877_v().func_177956_o();
    }

    static double z(TileEntitySign sign) {
        return sign.func_174877_v().func_177952_p();
    }

    static void enableLightmap() {
        mc.field_71460_t.func_180436_i();
    }

    static void disableLightmap() {
        mc.field_71460_t.func_175072_h();
    }

    /** 看板の位置の明るさをライトマップ座標へ設定する */
    static void applyLight(TileEntitySign sign) {
        int light = mc.field_71441_e.func_175626_b(sign.func_174877_v(), 0);
        // The packed value is split into its low and high 16-bit halves; 15728880 gives 240 and
        // 240.
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, light % 65536, light / 65536);
    }

    // ---- 自己検証 ----

    static void look(float pitch) {
        if (mc.field_71439_g_2 != null) {
            mc.field_71439_g_2.field_70125_A = pitch;
        }
    }

    /**
     * Checks every hotbar slot from 0 to 8, and each match overwrites the selection, so the last
     * matching slot wins; the player must exist, which PlatformImpl checks through inWorld first.
     */
    static void selectSign() {
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = mc.field_71439_g_2.field_71071_by.field_70462_a_2[slot];
            if (stack != null && stack.func_77973_b() == Items.field_151155_ap) {
                mc.field_71439_g_2.field_71071_by.field_70461_c = slot;
            }
        }
    }
}
