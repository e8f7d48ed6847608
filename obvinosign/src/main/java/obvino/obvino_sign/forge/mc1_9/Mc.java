/*
 * Thin static wrappers over the Minecraft client for world and player state, scheduling, chat,
 * sign text, sign positions and lighting. Several methods assume a loaded world or player.
 */
package obvino.obvino_sign.forge.mc1_9;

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
 * Minecraft access needed on the client side.
 */
final class Mc {
    static final int MAX_SIGN_LINE_LENGTH = 80;

    private static final Minecraft mc = Minecraft.func_71410_x(); // getMinecraft

    private Mc() {}

    static boolean inWorld() {
        return mc.field_71441_e != null && mc.field_71439_g_2 != null; // world, player
    }

    static boolean isSpectator() {
        return mc.field_71439_g_2 != null && mc.field_71439_g_2.func_175149_v(); // isSpectator
    }

    static File gameDirectory() {
        return mc.field_71412_D; // mcDataDir
    }

    /**
     * Hands the task to the client's scheduled-task queue, which runs it on the client thread.
     */
    static void execute(Runnable task) {
        mc.func_152344_a(task); // addScheduledTask
    }

    static void chat(String message) {
        // Adds the message to the local chat display only; nothing is sent to the server.
        mc.field_71456_v.func_146158_b().func_146227_a(new TextComponentString(message)); // ingame chat
    }

    static void attach(SignRenderer renderer, TileEntityRendererDispatcher dispatcher) {
        renderer.func_147497_a(dispatcher); // setRendererDispatcher
    }

    /** The four vanilla text lines joined. */
    static String signText(TileEntitySign sign) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Null lines are skipped and lines are joined with no separator: "ab", "", "c", null
            // gives "abc".
            if (sign.field_145915_a_3[i] != null) {
                joined.append(sign.field_145915_a_3[i].func_150260_c());
            }
        }
        return joined.toString();
    }

    static void setSignText(TileEntitySign sign, String[] lines) {
        for (int i = 0; i < 4; i++) {
            // Only the first four entries are used; a shorter array throws
            // ArrayIndexOutOfBoundsException.
            sign.field_145915_a_3[i] = new TextComponentString(lines[i]);
        }
    }

    /** Whether the tile belongs to a wall sign rather than a post; both are TileEntitySign. */
    static boolean isWallSign(TileEntitySign sign) {
        return sign.func_145838_q() instanceof BlockWallSign; // getBlockType
    }

    /** Every tile entity of the loaded world. */
    static List<?> tileEntities() {
        // Needs a loaded world; check inWorld first.
        return mc.field_71441_e.field_147482_g; // loadedTileEntityList
    }

    static double x(TileEntitySign sign) {
        // Block coordinates as doubles, i.e. the sign block's minimum corner.
        return sign.func_174877_v().func_177958_n(); // getPos, getX
    }

    static double y(TileEntitySign sign) {
        return sign.func_174877_v().func_177956_o(); // getY
    }

    static double z(TileEntitySign sign) {
        return sign.func_174877_v().func_177952_p(); // getZ
    }

    static void enableLightmap() {
        mc.field_71460_t.func_180436_i(); // enableLightmap
    }

    static void disableLightmap() {
        mc.field_71460_t.func_175072_h(); // disableLightmap
    }

    static void applyLight(TileEntitySign sign) {
        int light = mc.field_71441_e.func_175626_b(sign.func_174877_v(), 0); // getCombinedLight
        // The combined light packs two values into one int, split here into its low and high 16
        // bits; e.g. 15728880 gives 240 and 240.
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b,
                light % 65536, light / 65536); // setLightmapTextureCoords, lightmapTexUnit
    }

    static void look(float pitch) {
        // Does nothing without a player.
        if (mc.field_71439_g_2 != null) mc.field_71439_g_2.field_70125_A = pitch; // rotationPitch
    }

    static void selectSign() {
        // Needs a player. Scans hotbar slots 0 to 8; when several hold signs the last one found is
        // selected, and with none the selection stays.
        for (int i = 0; i < 9; i++) {
            ItemStack stack = mc.field_71439_g_2.field_71071_by.field_70462_a_2[i]; // mainInventory
            if (stack != null && stack.func_77973_b() == Items.field_151155_ap) { // getItem, sign
                mc.field_71439_g_2.field_71071_by.field_70461_c = i; // currentItem
            }
        }
    }

}
