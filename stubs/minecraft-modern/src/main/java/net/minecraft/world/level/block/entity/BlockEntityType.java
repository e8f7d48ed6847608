// Stand-in of Minecraft's block entity type (1.17.1 to 1.21.8 group): SRG and Mojang fields side by side.
package net.minecraft.world.level.block.entity;

public final class BlockEntityType<T extends BlockEntity> {

    public static final BlockEntityType<SignBlockEntity> SIGN = new BlockEntityType<>();
    public static final BlockEntityType<SignBlockEntity> f_58924_ = SIGN;
}
