// Stand-in of Minecraft's sign tile entity TileEntitySign (1.7.10 to 1.12.2; legacy group): its lines
// in each version's form (1.7.10 strings, 1.8 chat components, 1.9 to 1.12.2 text components) and its
// 1.7.10 block coordinates, as the host example places it.
package net.minecraft.tileentity;

import net.minecraft.block.Block;
import net.minecraft.util.IChatComponent;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;

public class TileEntitySign {
    public final String[] field_145915_a = {"", "", "", ""};
    public final IChatComponent[] field_145915_a_2 = new IChatComponent[4];
    public final ITextComponent[] field_145915_a_3 = new ITextComponent[4];
    public int field_145851_c;
    public int field_145848_d;
    public int field_145849_e;

    /** The block metadata: the facing of a wall sign, the rotation of a standing one. */
    public int func_145832_p() {
        // Always 0 here and the block below null, unlike Minecraft, which reads them from the
        // world.
        return 0;
    }

    /** The block. */
    public Block func_145838_q() {
        return null;
    }

    /** The position (1.8 on). */
    public BlockPos func_174877_v() {
        return null;
    }

    /** Marks the tile entity changed. */
    public void func_70296_d() {
    }
}
