/*
 * Renders signs through a wrapper around the game's own sign renderer. install swaps the
 * dispatcher's sign entry for a SignRendererWrapper around the current renderer. The State carries
 * the delegate's state in inner, plus the matched image, its orientation, the spectator flag and
 * the camera distance. extractRenderState fills both the inner and the outer state for each sign.
 * Subclasses call submitImage to cull and draw the image and drawsVanilla to decide whether to
 * draw the delegate. shouldRender widens the range to the image's own view distance when a sign
 * has an image.
 */
package obvino.obvino_sign.neoforge.mc1_21_10;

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
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity, SignRendererBase.State> {

	/**
	 * image is null when the sign text matched no image or the block is neither a wall nor a
	 * standing sign.
	 */
	static final class State extends BlockEntityRenderState {
		BlockEntityRenderState inner;
		SignImage image;
		float yaw;
		boolean wall;
		boolean spectator;
		double distance;
	}

	private static Field renderersField;

	protected final BlockEntityRenderer delegate;
	private final Minecraft mc = Minecraft.getInstance();

	protected SignRendererBase(final BlockEntityRenderer delegate) {
		this.delegate = delegate;
	}

	@SuppressWarnings("unchecked")
	static void install(final Minecraft mc) {
		// Called on every tick before the renderer check, so the board hook runs even when no swap
		// happens.
		SignBoards.install(mc);
		final BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
		if (dispatcher == null) {
			return;
		}
		if (renderersField == null) {
			// Taken as the dispatcher's Map-typed field that holds renderers by block entity type.
			renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
		}
		final Map<BlockEntityType<?>, BlockEntityRenderer> renderers =
				(Map<BlockEntityType<?>, BlockEntityRenderer>) Reflect.get(renderersField, dispatcher);
		if (renderers == null) {
			return;
		}
		final BlockEntityRenderer current = renderers.get(Mc.SIGN);
		// Returning when the entry is already a SignRendererBase keeps the per-tick call from
		// wrapping a wrapper.
		if (current == null || current instanceof SignRendererBase) {
			return;
		}
		// Swaps in a copy of the map rather than changing the existing map object.
		final Map<BlockEntityType<?>, BlockEntityRenderer> replaced = new HashMap<>(renderers);
		replaced.put(Mc.SIGN, new SignRendererWrapper(current));
		Reflect.set(renderersField, dispatcher, replaced);
	}

	@Override
	public State createRenderState() {
		final State state = new State();
		// Each state carries its own delegate state, so the delegate can extract into it and later
		// draw from it.
		state.inner = this.delegate.createRenderState();
		return state;
	}

	@Override
	public void extractRenderState(final SignBlockEntity sign, final State state, final float partialTicks,
			final Vec3 cameraPos, final ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
		this.delegate.extractRenderState(sign, state.inner, partialTicks, cameraPos, crumblingOverlay);
		// Fills the outer state's base fields, such as blockPos and lightCoords, which submitImage
		// reads.
		BlockEntityRenderState.extractBase(sign, state, crumblingOverlay);
		// The image is looked up anew from the sign's current text on every extraction.
		state.image = MarumaSign.sign(Mc.signText(sign));
		state.spectator = this.mc.player != null && this.mc.player.isSpectator();
		SignBoards.track(sign, state.image != null && !state.spectator);
		if (state.image == null) {
			return;
		}
		// Straight-line distance from the camera to the block centre, passed to image.batches.
		state.distance = Math.sqrt(sign.getBlockPos().distToCenterSqr(cameraPos));
		final BlockState blockState = sign.getBlockState();
		if (blockState.getBlock() instanceof WallSignBlock) {
			state.wall = true;
			// A wall sign's yaw comes from the direction it faces, in degrees.
			state.yaw = blockState.getValue(WallSignBlock.FACING).toYRot();
		} else if (blockState.getBlock() instanceof StandingSignBlock) {
			state.wall = false;
			// Standing signs have sixteen rotation steps of 22.5 degrees; for example, rotation 4
			// gives a yaw of 90.
			state.yaw = blockState.getValue(StandingSignBlock.ROTATION) * 22.5f;
		} else {
			// Other sign blocks drop the image so that only the vanilla rendering applies.
			state.image = null;
		}
	}

	protected final void submitImage(final State state, final PoseStack poseStack,
			final SubmitNodeCollector submitNodeCollector, final Frustum frustum) {
		final SignImage image = state.image;
		if (image == null) {
			return;
		}
		// Six offsets from the block position, the minimum x, y, z then the maximum x, y, z, that
		// form the culling box.
		final float[] bounds = image.bounds(state.yaw, state.wall);
		final BlockPos pos = state.blockPos;
		// A null frustum skips culling and always draws.
		if (frustum != null && !frustum.isVisible(new AABB(
				pos.getX() + bounds[0], pos.getY() + bounds[1], pos.getZ() + bounds[2],
				pos.getX() + bounds[3], pos.getY() + bounds[4], pos.getZ() + bounds[5]))) {
			return;
		}
		submitBatches(image.batches(state.yaw, state.wall, state.distance), poseStack, submitNodeCollector, state.lightCoords);
		MarumaSign.drawn(image);
	}

	static void submitBatches(final SignImage.Batch[] batches, final PoseStack poseStack,
			final SubmitNodeCollector submitNodeCollector, final int light) {
		for (final SignImage.Batch batch : batches) {
			submitNodeCollector.submitCustomGeometry(poseStack, ((Tex) batch.texture).renderType, (pose, buffer) -> {
				// 頂点は x, y, z, u, v の 5 要素ずつ並ぶ。
				final float[] vertices = batch.vertices;
				final int[] colors = batch.colors;
				for (int i = 0; i < batch.vertexCount; i++) {
					// Each vertex uses five floats, so vertex 2 starts at index 10.
					final int o = i * 5;
					// -1 when there are no colors means opaque white; for example, 0x80FF0000
					// gives red 255, green 0, blue 0 and alpha 128.
					final int color = colors == null ? -1 : colors[i];
					buffer.addVertex(pose, vertices[o], vertices[o + 1], vertices[o + 2])
							.setColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, color >>> 24)
							.setUv(vertices[o + 3], vertices[o + 4])
							.setLight(light);
				}
			});
		}
	}

	protected static boolean drawsVanilla(final State state) {
		// The vanilla sign is drawn when there is no image or the viewer is a spectator.
		return state.image == null || state.spectator;
	}

	public boolean shouldRenderOffScreen() {
		return true;
	}

	public int getViewDistance() {
		return 512;
	}

	@Override
	public boolean shouldRender(final SignBlockEntity blockEntity, final Vec3 cameraPos) {
		// With no image the delegate decides; otherwise the sign renders within the image's view
		// distance of the block centre.
		final SignImage image = MarumaSign.sign(Mc.signText(blockEntity));
		if (image == null) {
			return this.delegate.shouldRender(blockEntity, cameraPos);
		}
		return Vec3.atCenterOf(blockEntity.getBlockPos()).closerThan(cameraPos, image.viewDistance());
	}
}
