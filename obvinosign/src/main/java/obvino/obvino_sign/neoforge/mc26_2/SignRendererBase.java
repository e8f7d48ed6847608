package obvino.obvino_sign.neoforge.mc26_2;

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

/**
 * Sign block-entity renderer (NeoForge path) that wraps the vanilla one: signs whose
 * text resolves to an image draw it as custom geometry, the rest render as vanilla.
 */
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity, SignRendererBase.State> {
	/** Per-block render state: vanilla's state plus the matched image and sign transform. */
	static final class State extends BlockEntityRenderState {
		BlockEntityRenderState inner;
		SignImage image;
		float yaw;
		boolean wall;
		boolean spectator;
		double distance;
	}

	private final Minecraft mc = Minecraft.getInstance();
	/** The wrapped vanilla renderer; skipped for matched text. */
	protected final BlockEntityRenderer delegate;

	protected SignRendererBase(BlockEntityRenderer delegate) {
		this.delegate = delegate;
	}

	private static Field renderersField;

	/**
	 * Replaces the sign renderer in the dispatcher's renderer map with a wrapper around
	 * whatever is currently registered (idempotent: an existing wrapper is left alone).
	 */
	static void install(Minecraft mc) {
		SignBoards.install(mc);
		BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
		if (dispatcher == null) return; // not built yet
		// The dispatcher's first Map-typed field is looked up once and cached for later installs.
		if (renderersField == null) renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
		@SuppressWarnings("unchecked")
		Map<BlockEntityType<?>, BlockEntityRenderer> renderers = (Map<BlockEntityType<?>, BlockEntityRenderer>)
			Reflect.get(renderersField, dispatcher);
		if (renderers == null) return;
		BlockEntityRenderer current = renderers.get(Mc.SIGN);
		if (current == null || current instanceof SignRendererBase) return; // absent or our own
		// The dispatcher's map is never changed in place; a copy holding the wrapper replaces it.
		Map<BlockEntityType<?>, BlockEntityRenderer> replaced = new HashMap<>(renderers);
		replaced.put(Mc.SIGN, new SignRendererWrapper(current));
		Reflect.set(renderersField, dispatcher, replaced);
	}

	@Override
	public State createRenderState() {
		State state = new State();
		state.inner = delegate.createRenderState();
		return state;
	}

	@Override
	public void extractRenderState(SignBlockEntity sign, State state, float partial,
	                               Vec3 camera, ModelFeatureRenderer.CrumblingOverlay overlay) {
		// The delegate fills its own inner state first. extractBase then sets blockPos and
		// lightCoords on the outer state, which submitImage reads.
		delegate.extractRenderState(sign, state.inner, partial, camera, overlay);
		BlockEntityRenderState.extractBase(sign, state, overlay);
		state.image = MarumaSign.sign(Mc.signText(sign));
		// Spectators see vanilla's text instead of the image.
		state.spectator = mc.player != null && mc.player.isSpectator();
		// Only signs that will actually show an image are tracked as active.
		SignBoards.track(sign, state.image != null && !state.spectator);
		if (state.image == null) return;
		// Straight-line distance in blocks from the block centre to the camera, used to pick
		// batches.
		state.distance = Math.sqrt(sign.getBlockPos().distToCenterSqr(camera));
		BlockState blockState = sign.getBlockState();
		if (blockState.getBlock() instanceof WallSignBlock) {
			state.wall = true;
			state.yaw = ((Direction) blockState.getValue(WallSignBlock.FACING_2)).toYRot();
		} else if (blockState.getBlock() instanceof StandingSignBlock) {
			state.wall = false;
			// ROTATION runs 0..15 in 22.5° steps, so 4 gives 90° and 15 gives 337.5°.
			state.yaw = blockState.getValue(StandingSignBlock.ROTATION) * 22.5F;
		} else {
			// Clearing the image also makes drawsVanilla true, so vanilla draws this block.
			state.image = null; // unknown sign block: leave it untouched
		}
	}

	/** Renders this block's image (no-op without one): per-batch custom geometry at the sign's place. */
	protected final void submitImage(State state, PoseStack pose, SubmitNodeCollector collector, Frustum frustum) {
		SignImage img = state.image;
		if (img == null) return;
		// The bounds are min x,y,z then max x,y,z, given as offsets from the block position.
		float[] bounds = img.bounds(state.yaw, state.wall);
		BlockPos p = state.blockPos;
		// With no frustum, nothing is culled.
		if (frustum != null && !frustum.isVisible(new AABB(
			p.getX() + bounds[0], p.getY() + bounds[1], p.getZ() + bounds[2],
			p.getX() + bounds[3], p.getY() + bounds[4], p.getZ() + bounds[5]))) return;
		submitBatches(img.batches(state.yaw, state.wall, state.distance), pose, collector, state.lightCoords);
		// This runs only for images that passed the frustum test.
		MarumaSign.drawn(img);
	}

	/** Draws the baked batches at the current pose with the given light; per-vertex colors when baked. */
	static void submitBatches(SignImage.Batch[] batches, PoseStack pose, SubmitNodeCollector collector, int light) {
		for (SignImage.Batch batch : batches) {
			collector.submitCustomGeometry(pose, ((Tex) batch.texture).renderType, (pose_, buffer) -> {
				float[] verts = batch.vertices;
				int[] colors = batch.colors;
				for (int i = 0; i < batch.vertexCount; i++) {
					// Each vertex takes five floats: x, y, z, u, v. Vertex 2 starts at index 10.
					int s = i * 5;
					int color = colors == null ? -1 : colors[i]; // -1 = opaque white
					// Colors are packed ARGB, so 0x80FF0000 gives r=255, g=0, b=0, a=128. Alpha
					// uses >>> so it is never negative.
					buffer.addVertex(pose_, verts[s], verts[s + 1], verts[s + 2])
						.setColor(color >> 16 & 255, color >> 8 & 255, color & 255, color >>> 24)
						.setUv(verts[s + 3], verts[s + 4])
						.setLight(light);
				}
			});
		}
	}

	/** Whether vanilla should still draw this block's text: on when no image is resolved or for spectators. */
	protected static boolean drawsVanilla(State state) {
		return state.image == null || state.spectator;
	}

	@Override
	public boolean shouldRenderOffScreen() {
		// An image can extend past the block, so the block's own culling is skipped. submitImage
		// culls against the image bounds instead.
		return true;
	}

	@Override
	public int getViewDistance() {
		// This is the upper limit. Image signs are cut off sooner by their own view distance in
		// shouldRender.
		return 512;
	}

	@Override
	public boolean shouldRender(SignBlockEntity sign, Vec3 camera) {
		SignImage img = MarumaSign.sign(Mc.signText(sign));
		if (img == null) return delegate.shouldRender(sign, camera);
		// Image signs use the image's view distance in place of vanilla's.
		return Vec3.atCenterOf(sign.getBlockPos()).closerThan(camera, img.viewDistance());
	}
}
