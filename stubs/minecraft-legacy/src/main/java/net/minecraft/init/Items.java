// Stand-in of Minecraft's item registry Items (1.7.10 to 1.12.2; legacy group).
package net.minecraft.init;

import net.minecraft.item.Item;
import net.minecraft.item.ItemSign;

public class Items {
    /** The sign. */
    public static final Item field_151155_ap = new ItemSign();
}
