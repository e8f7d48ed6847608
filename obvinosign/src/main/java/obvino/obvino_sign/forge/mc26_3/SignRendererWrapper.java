/*
 * The concrete renderer that install puts into the dispatcher. On submit it runs the wrapped
 * renderer when drawsVanilla says so, then always passes the state on to submitImage. submitImage
 * returns early when there is no image or it is culled.
 */
package obvino.obvino_sign.forge.mc26_3;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/** Wraps the original sign renderer and adds the sign image. */
final class SignRendererWrapper extends SignRendererBase {
  SignRendererWrapper(final BlockEntityRenderer<SignBlockEntity,BlockEntityRenderState> delegate) {
    super(delegate);
  }

  @Override
  public void submit(final State state,
                     final PoseStack poseStack,
                     final SubmitNodeCollector collector,
                     final CameraRenderState camera) {
    if (drawsVanilla(state)) {
      this.delegate.submit(state.inner,poseStack,collector,camera);
    }
    // The camera's cull frustum is what submitImage tests the image bounds against.
    this.submitImage(state,poseStack,collector,camera.cullFrustum);
  }
}
