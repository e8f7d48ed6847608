// Stand-in of Minecraft's TileEntityType (1.14.4 to 1.16.5; legacy group).
package net.minecraft.tileentity;

public class TileEntityType<T> {
    /** The sign. */
    public static final TileEntityType<SignTileEntity> field_200978_i = new TileEntityType<>();
}
