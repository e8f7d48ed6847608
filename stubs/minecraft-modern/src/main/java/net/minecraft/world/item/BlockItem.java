// Stand-in of Minecraft's block item (1.17.1 to 1.21.8 group): SRG and Mojang members side by side.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {

    private final Block block;

    public BlockItem(Block block, ResourceLocation model) {
        super(model);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public Block m_40614_() {
        return getBlock();
    }
}
