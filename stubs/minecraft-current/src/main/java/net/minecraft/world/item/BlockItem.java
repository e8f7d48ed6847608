// Stand-in of Minecraft's BlockItem (1.21.10 to 26.3 group).
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    /**
     * Minecraft's takes Item.Properties instead.
     */
    public BlockItem(Block block, Identifier model) {
        super(model);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
