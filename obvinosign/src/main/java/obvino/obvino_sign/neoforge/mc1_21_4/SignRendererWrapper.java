/*
 * Sign renderer that draws the image first and calls the wrapped renderer only when drawImage
 * returns true: for signs without an image, for blocks that are neither wall nor standing signs,
 * and for spectators.
 */
package obvino.obvino_sign.neoforge.mc1_21_4;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/**
 * 元の看板描画器を包み、看板文字列から画像を描くラッパ。
 * 画像にならない看板や観戦者のときは元の描画器に委ねる。
 */
final class SignRendererWrapper extends SignRendererBase {
  SignRendererWrapper(BlockEntityRenderer delegate) {
    super(delegate);
  }

  @Override
  public void render(SignBlockEntity sign, float partialTicks, PoseStack poseStack, MultiBufferSource buffers,
                     int light, int overlay) {
    if (drawImage(sign, poseStack, buffers, light)) {
      delegate.render(sign, partialTicks, poseStack, buffers, light, overlay);
    }
  }
}
