/*
 * Draws a MarumaSign image on signs by putting a renderer in front of the one the block-entity
 * dispatcher already holds. install swaps that dispatcher's renderer map by reflection. Each
 * frame, extractRenderState fills the wrapped renderer's state, then turns the sign text into an
 * image, a facing yaw and a camera distance. A subclass's submit decides whether the delegate
 * draws and then calls submitImage, which culls by the image's own bounds and emits each textured
 * batch. When an image exists, shouldRender uses that image's view distance instead of the
 * delegate's.
 */
package obvino.obvino_sign.forge.mc26_3;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Draws MarumaSign images on signs, delegating to the original sign renderer for
 * signs that have no image or when the player is a spectator.
 */
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity,SignRendererBase.State> {
  /** Render state: the delegate's state plus ours. */
  static final class State extends BlockEntityRenderState {
    /**
     * The state the delegate filled. createRenderState makes it once, and it is handed back to the
     * delegate on extract and on submit, so it must stay the delegate's own type.
     */
    BlockEntityRenderState inner;
    /**
     * Null when the text gives no image or the block is neither a wall nor a standing sign;
     * drawsVanilla then picks the delegate.
     */
    SignImage image;
    /**
     * Degrees around the vertical axis: a wall sign's facing rotation, or a standing sign's
     * rotation step times 22.5, so step 4 gives 90.
     */
    float yaw;
    boolean wall;
    boolean spectator;
    /** Distance from the camera to the block center. */
    double distance;
  }

  private final Minecraft mc = Minecraft.getInstance();

  /**
   * Found by type on the first install call and reused afterwards; it is the dispatcher field that
   * holds the type-to-renderer map.
   */
  private static Field renderersField;

  protected final BlockEntityRenderer<SignBlockEntity,BlockEntityRenderState> delegate;

  protected SignRendererBase(final BlockEntityRenderer<SignBlockEntity,BlockEntityRenderState> delegate) {
    this.delegate = delegate;
  }

  /**
   * Wraps the dispatcher's sign renderer with ours, unless it is already ours.
   */
  @SuppressWarnings("unchecked")
  static void install(final Minecraft mc) {
    // Runs before the dispatcher null check, so it happens even when there is no dispatcher yet.
    SignBoards.install(mc);
    final BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
    if (dispatcher == null) {
      return;
    }
    if (renderersField == null) {
      renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class,Map.class);
    }
    final Map<BlockEntityType<?>,BlockEntityRenderer<?,?>> renderers =
        (Map<BlockEntityType<?>,BlockEntityRenderer<?,?>>) Reflect.get(renderersField,dispatcher);
    if (renderers == null) {
      return;
    }
    final BlockEntityRenderer<?,?> current = renderers.get(Mc.SIGN);
    // Skipping entries that are already a SignRendererBase stops repeated install calls from
    // wrapping the wrapper again.
    if (current != null && !(current instanceof SignRendererBase)) {
      // A copy is filled and written back, so the live map is never changed in place.
      final Map<BlockEntityType<?>,BlockEntityRenderer<?,?>> replaced = new HashMap<>(renderers);
      replaced.put(Mc.SIGN,new SignRendererWrapper(
          (BlockEntityRenderer<SignBlockEntity,BlockEntityRenderState>) current));
      Reflect.set(renderersField,dispatcher,replaced);
    }
  }

  @Override
  public State createRenderState() {
    final State state = new State();
    // The inner state comes from the delegate, so its extract and submit receive the state type
    // they expect.
    state.inner = this.delegate.createRenderState();
    return state;
  }

  @Override
  public void extractRenderState(final SignBlockEntity sign,
                                 final State state,
                                 final float partialTicks,
                                 final Vec3 cameraPosition,
                                 final ModelFeatureRenderer.CrumblingOverlay breakProgress) {
    // The delegate fills its own state first. extractBase then fills the shared fields on ours,
    // such as block position and light, which submitImage reads.
    this.delegate.extractRenderState(sign,state.inner,partialTicks,cameraPosition,breakProgress);
    BlockEntityRenderState.extractBase(sign,state,breakProgress);
    state.image = MarumaSign.sign(Mc.signText(sign));
    // A missing player counts as not spectating.
    state.spectator = this.mc.player != null && this.mc.player.isSpectator();
    // Boards are only kept for signs drawn as images, which spectators don't see.
    SignBoards.track(sign,state.image != null && !state.spectator);
    if (state.image == null) {
      return;
    }
    // Straight-line distance to the block centre: a camera 3 and 4 blocks off the centre on two
    // axes gives 5. It is passed on when the image picks its batches.
    state.distance = Math.sqrt(sign.getBlockPos().distToCenterSqr(cameraPosition));
    final BlockState blockState = sign.getBlockState();
    if (blockState.getBlock() instanceof WallSignBlock) {
      state.wall = true;
      state.yaw = blockState.getValue(WallSignBlock.FACING_2).toYRot();
    }
    else if (blockState.getBlock() instanceof StandingSignBlock) {
      state.wall = false;
      // Standing signs store one of 16 steps, so step 10 gives 225 degrees.
      state.yaw = blockState.getValue(StandingSignBlock.ROTATION) * 22.5F;
    }
    else {
      // Not a recognised sign blockstate; let vanilla handle it.
      state.image = null;
    }
  }

  /** Submits the sign's image unless its bounds are outside the frustum. */
  protected final void submitImage(final State state,
                                   final PoseStack poseStack,
                                   final SubmitNodeCollector collector,
                                   final Frustum frustum) {
    final SignImage image = state.image;
    if (image == null) {
      return;
    }
    // Holds min x, y, z and then max x, y, z as offsets from the block position, for this yaw and
    // wall mode.
    final float[] bounds = image.bounds(state.yaw,state.wall);
    final BlockPos pos = state.blockPos;
    // With a null frustum there is no culling and the image is always submitted.
    if (frustum != null && !frustum.isVisible(new AABB(
        pos.getX() + bounds[0],pos.getY() + bounds[1],pos.getZ() + bounds[2],
        pos.getX() + bounds[3],pos.getY() + bounds[4],pos.getZ() + bounds[5]))) {
      return;
    }
    submitBatches(image.batches(state.yaw,state.wall,state.distance),poseStack,collector,state.lightCoords);
    // Reached only when the image was actually submitted, not when it was culled or absent.
    MarumaSign.drawn(image);
  }

  /** Submits each batch as custom geometry with its texture's render type. */
  static void submitBatches(final SignImage.Batch[] batches,
                            final PoseStack poseStack,
                            final SubmitNodeCollector collector,
                            final int light) {
    for (final SignImage.Batch batch : batches) {
      // The cast requires each batch texture to be a Tex; its renderType is the text render type
      // for that texture's identifier.
      collector.submitCustomGeometry(poseStack,((Tex)batch.texture).renderType,(pose,vertices) -> {
        final float[] mesh = batch.vertices;
        final int[] colors = batch.colors;
        for (int i = 0; i < batch.vertexCount; i++) {
          // Each vertex takes five floats, so vertex 2 starts at index 10.
          final int o = i * 5; // x, y, z, u, v
          final int color = (colors == null) ? -1 : colors[i]; // no colors -> opaque white
          // The colour is packed ARGB: 0x80FF0000 gives red 255, green 0, blue 0 and alpha 128.
          // The unsigned shift keeps alpha from going negative.
          vertices.addVertex(pose,mesh[o],mesh[o + 1],mesh[o + 2])
                  .setColor((color >> 16) & 0xFF,(color >> 8) & 0xFF,color & 0xFF,color >>> 24)
                  .setUv(mesh[o + 3],mesh[o + 4])
                  .setLight(light);
        }
      });
    }
  }

  /** True when the delegate should draw the sign: no image, or the player is a spectator. */
  protected static boolean drawsVanilla(final State state) {
    return state.image == null || state.spectator;
  }

  @Override
  public boolean shouldRenderOffScreen() {
    // Culling is done in submitImage against the image bounds instead of the sign block's own box.
    return true;
  }

  @Override
  public int getViewDistance() {
    // Upper limit in blocks; shouldRender applies the tighter per-image distance inside it.
    return 512;
  }

  @Override
  public boolean shouldRender(final SignBlockEntity sign,final Vec3 cameraPosition) {
    // The sign text is resolved again here, separately from extractRenderState.
    final SignImage image = MarumaSign.sign(Mc.signText(sign));
    if (image == null) {
      return this.delegate.shouldRender(sign,cameraPosition);
    }
    // closerThan is strict, so a sign exactly at the view distance is not drawn.
    return Vec3.atCenterOf(sign.getBlockPos()).closerThan(cameraPosition,image.viewDistance());
  }
}
