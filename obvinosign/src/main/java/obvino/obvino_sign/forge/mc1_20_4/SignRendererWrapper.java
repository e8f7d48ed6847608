/*
 * The concrete sign renderer that SignRendererBase.install puts in place. Each render call draws
 * the image first, and the wrapped renderer draws only when drawImage returns true.
 */
package obvino.obvino_sign.forge.mc1_20_4;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/**
 * 画像を描き、必要な時だけ元のレンダラにも描かせる。
 */
final class SignRendererWrapper extends SignRendererBase {

  SignRendererWrapper(BlockEntityRenderer<SignBlockEntity> delegate) {
    super(delegate);
  }

  @Override
  public void m_6922_(SignBlockEntity sign, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
    if (drawImage(sign, poseStack, buffers, light)) {
      delegate.m_6922_(sign, partialTicks, poseStack, buffers, light, overlay);
    }
  }
}
