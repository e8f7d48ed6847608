// Stand-in of Minecraft's BlockItem (1.14.4 to 1.16.5; legacy group).
package net.minecraft.item;

import net.minecraft.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block) {
        this.block = block;
    }

    /** The block the item places. */
    public Block func_179223_d() {
        return block;
    }
}
