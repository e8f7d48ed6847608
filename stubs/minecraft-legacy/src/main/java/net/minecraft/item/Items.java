// Stand-in of Minecraft's item registry Items (1.14.4 to 1.16.5; legacy group).
package net.minecraft.item;

public class Items {
    /** The oak sign. */
    public static Item field_222071_kr;
}
