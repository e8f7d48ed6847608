// Stand-in of Minecraft's block state model (26.2 and later form of the 1.21.10 to 26.3 group).
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.util.RandomSource;

public interface BlockStateModel {
    default void collectParts(RandomSource random, List<BlockStateModelPart> parts) {
    }

    default Material.Baked particleMaterial() {
        return null;
    }

    default int materialFlags() {
        return 0;
    }
}
