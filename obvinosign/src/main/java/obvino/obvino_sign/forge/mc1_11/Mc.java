package obvino.obvino_sign.forge.mc1_11;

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
 * Minecraft クライアントへのアクセスをまとめたヘルパー.
 */
final class Mc {
    /** 看板の文面の最大長. */
    static final int MAX_SIGN_LINE_LENGTH = 80;

    private static final Minecraft mc = Minecraft.func_71410_x();

    private Mc() {
    }

    static boolean inWorld() {
        // Both the world and the player must be present, so the check fails during loading and on
        // the title screen.
        return mc.field_71441_e != null && mc.field_71439_g_2 != null;
    }

    static boolean isSpectator() {
        return mc.field_71439_g_2 != null && mc.field_71439_g_2.func_175149_v();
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

    /** レンダラに dispatcher を設定する. */
    static void attach(SignRenderer renderer, TileEntityRendererDispatcher dispatcher) {
        renderer.func_147497_a(dispatcher);
    }

    /** 看板の 4 行を結合する. */
    static String signText(TileEntitySign sign) {
        // Joins all four lines with no separator and skips null lines. For example "ab", "", null
        // and "c" give "abc", so different line splits of the same text give the same key.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            if (sign.field_145915_a_3[i] != null) {
                text.append(sign.field_145915_a_3[i].func_150260_c());
            }
        }
        return text.toString();
    }

    /**
     * lines needs at least four entries. Later entries are ignored, and a shorter array throws
     * ArrayIndexOutOfBoundsException partway through, after some lines are already replaced.
     */
    static void setSignText(TileEntitySign sign, String[] lines) {
        for (int i = 0; i < 4; i++) {
            sign.field_145915_a_3[i] = new TextComponentString(lines[i]);
        }
    }

    static boolean isWallSign(TileEntitySign sign) {
        return sign.func_145838_q() instanceof BlockWallSign;
    }

    static List<?> tileEntities() {
        return mc.field_71441_e.field_147482_g;
    }

    /**
     * The integer block coordinates are returned as doubles.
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

    /** その看板の位置の明るさを lightmap に適用する. */
    static void applyLight(TileEntitySign sign) {
        // The packed light value is split into its low and high 16-bit halves for the two lightmap
        // coordinates. For example, 15728880 gives 240 and 240.
        int light = mc.field_71441_e.func_175626_b(sign.func_174877_v(), 0);
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b,
                light % 65536, light / 65536);
    }

    static void look(float pitch) {
        // The pitch is set only when a player exists; otherwise the call does nothing.
        if (mc.field_71439_g_2 != null) mc.field_71439_g_2.field_70125_A = pitch;
    }

    /** ホットバーにある看板のスロットを選択する. */
    static void selectSign() {
        // All nine hotbar slots are scanned and the selection is overwritten on each match, so the
        // last slot holding a sign wins. If no slot matches, the selection is unchanged.
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = mc.field_71439_g_2.field_71071_by.field_70462_a.get(slot);
            if (stack != null && stack.func_77973_b() == Items.field_151155_ap) {
                mc.field_71439_g_2.field_71071_by.field_70461_c = slot;
            }
        }
    }
}
