// Stand-in of Minecraft's item model overrides, up to 1.21.1 (1.17.1 to 1.21.8 group).
package net.minecraft.client.renderer.block.model;

public class ItemOverrides {

    public static final ItemOverrides EMPTY = new ItemOverrides();
    public static final ItemOverrides f_111734_ = EMPTY;
}
