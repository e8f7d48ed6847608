/*
 * Draws a sign's image through SignRendererBase and then draws it with the wrapped renderer only
 * when drawImage asks for that.
 */
package obvino.obvino_sign.neoforge.mc1_20_4;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/**
 * 看板の renderer を包む。{@link SignRendererBase#drawImage} が true を返したときだけ delegate で描く。
 */
final class SignRendererWrapper extends SignRendererBase {

  SignRendererWrapper(BlockEntityRenderer delegate) {
    super(delegate);
  }

  @Override
  public void render(SignBlockEntity sign, float partialTick, PoseStack poseStack,
      MultiBufferSource buffers, int light, int overlay) {
    // Signs with no image, and every sign while the player is a spectator, go through delegate.
    if (drawImage(sign, poseStack, buffers, light)) {
      delegate.render(sign, partialTick, poseStack, buffers, light, overlay);
    }
  }
}
