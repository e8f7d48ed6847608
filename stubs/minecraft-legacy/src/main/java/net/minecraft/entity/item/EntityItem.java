// Stand-in of Minecraft's dropped item entity EntityItem (1.7.10; legacy group).
package net.minecraft.entity.item;

import net.minecraft.item.ItemStack;

public class EntityItem {
    /** Age in ticks. */
    public int field_70292_b;
    /** The spin offset in radians. */
    public float field_70290_d;

    /** The stack. */
    public ItemStack func_92059_d() {
        // Always null here, unlike Minecraft.
        return null;
    }
}
