// Stand-in of Minecraft's BlockEntityType (1.21.10 to 26.3 group).
package net.minecraft.world.level.block.entity;

public final class BlockEntityType<T extends BlockEntity> {
    /** The sign type of 1.21.10 to 26.1.2; BlockEntityTypes.SIGN names the same one. */
    public static final BlockEntityType<SignBlockEntity> SIGN = new BlockEntityType<>();
}
