/*
 * Concrete sign renderer installed by SignRendererBase.install. It draws the sign's image first
 * and lets the original renderer draw the sign only when drawImage asks for it.
 */
package obvino.obvino_sign.forge.mc1_21_8;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.phys.Vec3;

final class SignRendererWrapper extends SignRendererBase {
  SignRendererWrapper(BlockEntityRenderer delegate) {
    super(delegate);
  }

  @Override
  public void render(
      SignBlockEntity sign,
      float partialTicks,
      PoseStack poseStack,
      MultiBufferSource buffers,
      int light,
      int overlay,
      Vec3 cameraPosition) {
    // Signs without an image always take this path.
    if (drawImage(sign, poseStack, buffers, light)) {
      delegate.render(sign, partialTicks, poseStack, buffers, light, overlay, cameraPosition);
    }
  }
}
