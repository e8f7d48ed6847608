// Stand-in of Minecraft's built-in item renderer TileEntityItemStackRenderer (1.8 to 1.8.9; legacy group).
package net.minecraft.client.renderer.tileentity;

import net.minecraft.item.ItemStack;

/**
 * Drawing does nothing here, unlike Minecraft's.
 */
public class TileEntityItemStackRenderer {
    public static TileEntityItemStackRenderer field_147719_a = new TileEntityItemStackRenderer();

    /** Draws the stack. */
    public void func_179022_a(ItemStack stack) {
    }
}
