/*
 * Draws images in place of sign text for placed signs. install swaps the dispatcher's renderer for
 * the sign block entity type with a SignRendererWrapper around the existing one. Subclasses call
 * drawImage, which looks up an image from the sign's eight lines and emits its batches oriented by
 * the sign's facing. It then tells the caller whether the vanilla sign should still be drawn, and
 * shouldRender culls by the image's own view distance.
 */
package obvino.obvino_sign.forge.mc1_21_8;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity> {
  private static Field renderersField;

  /**
   * The renderer that was installed before the wrapper; it draws the ordinary sign.
   */
  protected final BlockEntityRenderer delegate;

  private final Minecraft mc = Minecraft.getInstance();

  protected SignRendererBase(BlockEntityRenderer delegate) {
    this.delegate = delegate;
  }

  static void install(Minecraft mc) {
    BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
    if (dispatcher == null) {
      return;
    }
    if (renderersField == null) {
      renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
    }
    Map<BlockEntityType<?>, BlockEntityRenderer> renderers =
        (Map<BlockEntityType<?>, BlockEntityRenderer>) Reflect.get(renderersField, dispatcher);
    if (renderers == null) {
      return;
    }
    BlockEntityRenderer current = renderers.get(Mc.SIGN);
    // Stops when no sign renderer is present or a wrapper is already in place, so the per-tick
    // call only rewraps after the map changes.
    if (current == null || current instanceof SignRendererBase) {
      return;
    }
    // A copy holding the wrapper replaces the dispatcher's map as a whole.
    Map<BlockEntityType<?>, BlockEntityRenderer> replaced = new HashMap<>(renderers);
    replaced.put(Mc.SIGN, new SignRendererWrapper(current));
    Reflect.set(renderersField, dispatcher, replaced);
  }

  // Returns whether the vanilla sign should still be drawn.
  protected final boolean drawImage(
      SignBlockEntity sign,
      PoseStack poseStack,
      MultiBufferSource buffers,
      int light) {
    SignImage image = MarumaSign.sign(Mc.signText(sign));
    if (image == null) {
      return true;
    }
    boolean wall;
    float yaw;
    BlockState blockState = sign.getBlockState();
    // Wall signs take the yaw of their facing. Standing signs use 22.5 degrees per rotation step,
    // so rotation 4 gives 90, and any other sign block skips the image.
    if (blockState.getBlock() instanceof WallSignBlock) {
      wall = true;
      yaw = ((Direction) blockState.getValue(WallSignBlock.FACING_2)).toYRot();
    } else if (blockState.getBlock() instanceof StandingSignBlock) {
      wall = false;
      yaw = blockState.getValue(StandingSignBlock.ROTATION) * 22.5f;
    } else {
      return true;
    }
    for (SignImage.Batch batch : image.batches(yaw, wall, distance(sign))) {
      VertexConsumer vertices = buffers.getBuffer(((Tex) batch.texture).renderType);
      Mc.quads(vertices, poseStack, batch, light);
    }
    MarumaSign.drawn(image);
    // After the image is drawn, the vanilla sign is kept only for a spectator player.
    return mc.player != null && mc.player.isSpectator();
  }

  /**
   * Distance from the block's centre to the main camera: a block at 10, 64, 0 with the camera at
   * 10.5, 64.5, 3.5 gives 3.
   */
  private double distance(SignBlockEntity sign) {
    Vec3 camera = mc.gameRenderer.getMainCamera().getPosition();
    double x = sign.getBlockPos().getX() + 0.5 - camera.x;
    double y = sign.getBlockPos().getY() + 0.5 - camera.y;
    double z = sign.getBlockPos().getZ() + 0.5 - camera.z;
    return Math.sqrt(x * x + y * y + z * z);
  }

  public boolean shouldRenderOffScreen() {
    return true;
  }

  public boolean shouldRenderOffScreen(SignBlockEntity sign) {
    return true;
  }

  public int getViewDistance() {
    return 512;
  }

  @Override
  public boolean shouldRender(SignBlockEntity sign, Vec3 cameraPosition) {
    SignImage image = MarumaSign.sign(Mc.signText(sign));
    // Signs without an image use a radius of 64. Squares are compared to avoid a square root, so a
    // viewDistance of 100 admits squared distances below 10000.
    double distance = image == null ? 64 : image.viewDistance();
    double x = sign.getBlockPos().getX() + 0.5 - cameraPosition.x;
    double y = sign.getBlockPos().getY() + 0.5 - cameraPosition.y;
    double z = sign.getBlockPos().getZ() + 0.5 - cameraPosition.z;
    return x * x + y * y + z * z < distance * distance;
  }
}
