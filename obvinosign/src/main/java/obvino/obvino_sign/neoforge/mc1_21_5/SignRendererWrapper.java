/*
 * Concrete sign renderer that install puts in the dispatcher. Each render first draws any sign
 * image, and passes the same arguments to the wrapped renderer only when drawImage returns true:
 * when there is no image, the block is not a known sign type, or the player is a spectator.
 */
package obvino.obvino_sign.neoforge.mc1_21_5;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.phys.Vec3;

final class SignRendererWrapper extends SignRendererBase {

    SignRendererWrapper(BlockEntityRenderer delegate) {
        super(delegate);
    }

    // 原版の看板描画は drawImage が true を返したときだけ行う
    @Override
    public void render(
            SignBlockEntity sign,
            float partialTicks,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int light,
            int overlay,
            Vec3 cameraPosition
    ) {
        if (drawImage(sign, poseStack, buffers, light))
            delegate.render(sign, partialTicks, poseStack, buffers, light, overlay, cameraPosition);
    }

}
