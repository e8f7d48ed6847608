// Stand-in of Minecraft's BlockEntityTypes (26.2 and later form of the 1.21.10 to 26.3 group).
package net.minecraft.world.level.block.entity;

public final class BlockEntityTypes {
    public static final BlockEntityType<SignBlockEntity> SIGN = BlockEntityType.SIGN;

    private BlockEntityTypes() {
    }
}
