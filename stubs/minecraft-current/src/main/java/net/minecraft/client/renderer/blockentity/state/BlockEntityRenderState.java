// Stand-in of Minecraft's block entity render state (1.21.10 to 26.3 group).
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * extractBase always sets full light and ignores the crumbling overlay, whereas Minecraft's reads
 * the light at the block and keeps the overlay.
 */
public class BlockEntityRenderState {
    /** Full sky and block light. */
    private static final int FULL_BRIGHT = 0xF000F0;

    public BlockPos blockPos;
    public int lightCoords;

    public static void extractBase(BlockEntity entity, BlockEntityRenderState state,
            ModelFeatureRenderer.CrumblingOverlay crumbling) {
        state.blockPos = entity.getBlockPos();
        state.lightCoords = FULL_BRIGHT;
    }
}
