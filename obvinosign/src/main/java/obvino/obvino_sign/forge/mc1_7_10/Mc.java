package obvino.obvino_sign.forge.mc1_7_10;

import java.io.File;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntitySign;
import net.minecraft.util.ChatComponentText;

/** 1.7.10 accessors for the client, world, player and signs. */
final class Mc {
    static final int MAX_SIGN_LINE_LENGTH = 15;

    private static final Minecraft mc = Minecraft.func_71410_x();

    private Mc() {}

    static boolean inWorld() {
        return mc.field_71441_e != null && mc.field_71439_g != null;
    }

    static boolean isSpectator() {
        // Always false in this version.
        return false;
    }

    static File gameDirectory() {
        return mc.field_71412_D;
    }

    static void execute(Runnable task) {
        mc.func_152344_a(task);
    }

    /** Prints the message into the in-game chat, like vanilla's own chat feedback does. */
    static void chat(String text) {
        mc.field_71456_v.func_146158_b().func_146227_a(new ChatComponentText(text));
    }

    /** Binds the renderer to the dispatcher. */
    static void attach(SignRenderer r, TileEntityRendererDispatcher d) {
        r.func_147497_a(d);
    }

    static String signText(TileEntitySign sign) {
        StringBuilder sb = new StringBuilder();
        // Joins the four lines with no separator and skips nulls, so ["ab", null, "c", ""] gives
        // "abc".
        for (int i = 0; i < 4; i++) {
            if (sign.field_145915_a[i] != null) {
                sb.append(sign.field_145915_a[i]);
            }
        }
        return sb.toString();
    }

    static void setSignText(TileEntitySign sign, String[] lines) {
        // Copies exactly four lines into the sign's own array. lines needs at least four entries;
        // extra ones are ignored.
        System.arraycopy(lines, 0, sign.field_145915_a, 0, 4);
    }

    /** A wall sign and a standing sign are different blocks in 1.7.10. */
    static boolean isWallSign(TileEntitySign sign) {
        return sign.func_145838_q() == Blocks.field_150444_as;
    }

    static List<?> tileEntities() {
        // Requires a world (see inWorld()); with a null world this throws.
        return mc.field_71441_e.field_147482_g;
    }

    static double x(TileEntitySign sign) {
        return sign.field_145851_c;
    }

    static double y(TileEntitySign sign) {
        return sign.field_145848_d;
    }

    static double z(TileEntitySign sign) {
        return sign.field_145849_e;
    }

    /** Enables the lightmap texture unit. */
    static void enableLightmap() {
        mc.field_71460_t.func_78463_b(0);
    }

    /** Disables the lightmap texture unit. */
    static void disableLightmap() {
        mc.field_71460_t.func_78483_a(0);
    }

    /** Sets the lightmap coordinates from the world light at the sign. */
    static void applyLight(TileEntitySign sign) {
        int packed = mc.field_71441_e.func_72802_i(sign.field_145851_c, sign.field_145848_d, sign.field_145849_e, 0);
        // Splits the packed value into two 16-bit halves: 15728880 gives 240 and 240.
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, packed % 65536, packed / 65536);
    }

    /** Sets the player's pitch (degrees). */
    static void look(float pitch) {
        if (mc.field_71439_g != null) {
            mc.field_71439_g.field_70125_A = pitch;
        }
    }

    /** Selects a hotbar slot holding a sign item (the last such slot). */
    static void selectSign() {
        // Unlike look, this assumes a player exists. Every match overwrites the selected slot,
        // which is why the last one wins.
        for (int i = 0; i < 9; i++) {
            ItemStack candidate = mc.field_71439_g.field_71071_by.field_70462_a_2[i];
            if (candidate != null && candidate.func_77973_b() == Items.field_151155_ap) {
                mc.field_71439_g.field_71071_by.field_70461_c = i;
            }
        }
    }

}
