// Stand-in of Minecraft's block item (1.17.1 to 1.21.8 group): SRG and Mojang members side by side.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {

    public Block getBlock() {
        return null;
    }

    public Block m_40614_() {
        return getBlock();
    }
}
