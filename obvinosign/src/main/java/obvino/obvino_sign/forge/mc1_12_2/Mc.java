/*
 * Gathers the client calls used by the adapter, renderers and platform into static helpers over
 * one shared client reference: the in-world checks, sign text and block position, lightmap and
 * packed light, camera pitch and hotbar selection. The class keeps no state besides that reference
 * and cannot be instantiated. Several helpers (tileEntities, applyLight, selectSign) dereference
 * one of the two fields that inWorld tests without a null check of their own, so callers test
 * inWorld first, as Adapter.tick and PlatformImpl.selfTestUseItem do.
 */
package obvino.obvino_sign.forge.mc1_12_2;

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
 * The client, wrapped: Minecraft's calls are written here once rather than at every site.
 */
final class Mc {

    private Mc() {}

    private static final Minecraft mc = Minecraft.func_71410_x();

    /**
     * True only when both client fields are non-null; opening the menu and the self-test item use
     * are gated on it.
     */
    static boolean inWorld() {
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

    /** Sets the renderer's dispatcher. */
    static void attach(SignRenderer renderer, TileEntityRendererDispatcher dispatcher) {
        renderer.func_147497_a(dispatcher);
    }

    /**
     * Joins the four lines with no separator, skipping null entries; e.g. lines "ab", "", null,
     * "c" give "abc". SignDraw.find passes this string to the core as the sign's lookup key.
     */
    static String signText(TileEntitySign sign) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            if (sign.field_145915_a_3[i] != null) {
                text.append(sign.field_145915_a_3[i].func_150260_c());
            }
        }
        return text.toString();
    }

    /** Writes four lines of text into the sign. */
    static void setSignText(TileEntitySign sign, String[] lines) {
        // Expects at least four entries in lines; a shorter array throws
        // ArrayIndexOutOfBoundsException after the earlier lines are already replaced, and entries
        // past the fourth are ignored.
        for (int i = 0; i < 4; i++) {
            sign.field_145915_a_3[i] = new TextComponentString(lines[i]);
        }
    }

    static boolean isWallSign(TileEntitySign sign) {
        return (Object) sign.func_145838_q() instanceof BlockWallSign;
    }

    static List<?> tileEntities() {
        return mc.field_71441_e.field_147482_g;
    }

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

    static void applyLight(TileEntitySign sign) {
        int packed = mc.field_71441_e.func_175626_b(sign.func_174877_v(), 0);
        // The packed value is split into its low and high 16-bit halves for the two coordinates;
        // e.g. 15728880 gives 15728880 % 65536 = 240 and 15728880 / 65536 = 240, which holds only
        // for non-negative values.
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, packed % 65536, packed / 65536);
    }

    /** Sets the camera pitch; a no-op without a player. */
    static void look(float pitch) {
        if (mc.field_71439_g_2 != null) {
            mc.field_71439_g_2.field_70125_A = pitch;
        }
    }

    /** Selects a hotbar slot holding a sign, if the hotbar holds one. */
    static void selectSign() {
        // The loop does not stop at the first match, so the last sign slot wins: signs in slots 2
        // and 6 leave slot 6 selected, and with no sign the selection is unchanged.
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = mc.field_71439_g_2.field_71071_by.field_70462_a.get(slot);
            if (stack != null && stack.func_77973_b() == Items.field_151155_ap) {
                mc.field_71439_g_2.field_71071_by.field_70461_c = slot;
            }
        }
    }

    /** Longest sign line the core may write. */
    static final int MAX_SIGN_LINE_LENGTH = 80;
}
