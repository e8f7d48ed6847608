/*
 * Registers ForgeItemSignRenderer as the item renderer for the vanilla sign item. The installed
 * flag makes every call after the first do nothing.
 */
package obvino.obvino_sign.forge.mc1_7_10;

import net.minecraft.init.Items;
import net.minecraftforge.client.MinecraftForgeClient;

/** Installs Forge's per-item {@link ForgeItemSignRenderer} for the sign item. 1.7.10 only. */
public final class ForgeInstaller {
    private static boolean installed;

    private ForgeInstaller() {}

    public static void install() {
        if (installed) {
            return;
        }
        MinecraftForgeClient.registerItemRenderer(Items.field_151155_ap, new ForgeItemSignRenderer());
        installed = true;
    }
}
