// Stand-in of Minecraft's client world WorldClient (legacy group): the loaded tile entities, which the
// host example fills with the signs it places.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.math.BlockPos;

public class WorldClient {
    public final List<Object> field_147482_g = new ArrayList<>();

    /** The packed light at a block (1.7.10). */
    public int func_72802_i(int x, int y, int z, int minBlockLight) {
        // Always 0 here, not the world's light.
        return 0;
    }

    /** The packed light at a block (1.8 to 1.12.2). */
    public int func_175626_b(BlockPos pos, int minBlockLight) {
        return 0;
    }
}
