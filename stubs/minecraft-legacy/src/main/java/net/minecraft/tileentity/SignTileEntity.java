// Stand-in of Minecraft's sign tile entity SignTileEntity (1.14.4 to 1.16.5; legacy group): its lines,
// block state and position, as the host example places it.
package net.minecraft.tileentity;

import net.minecraft.block.BlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;

public class SignTileEntity {
    /** The lines (1.16 finds them by type). */
    private final ITextComponent[] lines = {
        new StringTextComponent(""), new StringTextComponent(""), new StringTextComponent(""), new StringTextComponent("")
    };
    private final BlockPos pos;
    private final BlockState state;

    /**
     * Minecraft's constructor takes no arguments; position and state are set when placed in a
     * world.
     */
    public SignTileEntity(BlockPos pos, BlockState state) {
        this.pos = pos;
        this.state = state;
    }

    public ITextComponent func_212366_a(int line) {
        return lines[line];
    }

    public void func_212365_a(int line, ITextComponent text) {
        lines[line] = text;
    }

    public BlockState func_195044_w() {
        return state;
    }

    public BlockPos func_174877_v() {
        return pos;
    }
}
