// Stand-in of Minecraft's ItemOverrideList (1.14.4 to 1.16.5; legacy group).
package net.minecraft.client.renderer.model;

public class ItemOverrideList {
    /** The empty list. */
    public static final ItemOverrideList field_188022_a = new ItemOverrideList();
}
