// Stand-in of Minecraft's block position (1.8 to 1.16.5; legacy group).
package net.minecraft.util.math;

public class BlockPos {
    public int func_177958_n() {
        return 0;
    }

    public int func_177956_o() {
        return 0;
    }

    public int func_177952_p() {
        return 0;
    }
}
