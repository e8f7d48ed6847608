/*
 * Base for sign block entity renderers that draw a sign's text as an image. install, called every
 * tick, reads the dispatcher's renderer map reflectively and, unless the sign entry is already one
 * of these, publishes a copied map whose sign entry is a SignRendererWrapper around the old
 * renderer. drawImage asks the core for an image keyed by the sign's text, derives the facing and
 * camera distance, and emits the batches; its result tells the subclass whether to run the wrapped
 * renderer too. shouldRender replaces the 64-block range with the image's own view distance.
 */
package obvino.obvino_sign.neoforge.mc1_21_3;

import com.mojang.blaze3d.vertex.PoseStack;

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
	 * Raw type, matching the raw values of the renderer map.
	 */
	protected final BlockEntityRenderer delegate;
	private final Minecraft mc = Minecraft.getInstance();

	protected SignRendererBase(BlockEntityRenderer delegate) {
		this.delegate = delegate;
	}

	/**
	 * 看板のブロックエンティティレンダラを差し替える。毎 tick 呼ばれても二重には包まない。
	 */
	static void install(Minecraft mc) {
		BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
		if (dispatcher == null) {
			return;
		}
		if (renderersField == null) {
			// Found by its Map type once, then cached.
			renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
		}
		@SuppressWarnings("unchecked")
		Map<BlockEntityType<?>, BlockEntityRenderer> renderers = (Map<BlockEntityType<?>, BlockEntityRenderer>) Reflect
				.get(renderersField, dispatcher);
		if (renderers == null) {
			return;
		}
		BlockEntityRenderer current = renderers.get(Mc.SIGN);
		// Null means no sign renderer yet; an existing wrapper means the job is already done.
		if (current == null || current instanceof SignRendererBase) {
			return;
		}
		// The copy is written back instead of editing the original map in place, which works even
		// when that map is unmodifiable.
		Map<BlockEntityType<?>, BlockEntityRenderer> replaced = new HashMap<>(renderers);
		replaced.put(Mc.SIGN, new SignRendererWrapper(current));
		Reflect.set(renderersField, dispatcher, replaced);
	}

	/**
	 * 看板が文字画像を持つなら描画する。
	 *
	 * @return バニラ描画も行うなら {@code true}(画像が無いとき、または観戦者のとき)
	 */
	protected final boolean drawImage(SignBlockEntity sign, PoseStack poseStack, MultiBufferSource buffers,
			int light) {
		SignImage image = MarumaSign.sign(Mc.signText(sign));
		if (image == null) {
			return true;
		}
		BlockState blockState = sign.getBlockState();
		boolean wall;
		float yaw;
		// A wall sign's yaw comes from its facing; a standing sign has ROTATION 0 to 15 in 22.5
		// degree steps, so 4 gives 90. Any other sign block falls back to vanilla drawing.
		if (blockState.getBlock() instanceof WallSignBlock) {
			wall = true;
			yaw = ((Direction) blockState.getValue(WallSignBlock.FACING)).toYRot();
		} else if (blockState.getBlock() instanceof StandingSignBlock) {
			wall = false;
			yaw = (Integer) blockState.getValue(StandingSignBlock.ROTATION) * 22.5F;
		} else {
			return true;
		}
		for (SignImage.Batch batch : image.batches(yaw, wall, distance(sign))) {
			Mc.quads(buffers.getBuffer(((Tex) batch.texture).renderType), poseStack, batch, light);
		}
		MarumaSign.drawn(image);
		// After the image is drawn, vanilla drawing also runs only for a spectator.
		return mc.player != null && mc.player.isSpectator();
	}

	/**
	 * Distance from the camera to the block centre: sign at 0, 64, 0 with camera at 0.5, 64.5, 3.5
	 * gives 3.0.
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

	@Override
	public boolean shouldRenderOffScreen(SignBlockEntity sign) {
		return true;
	}

	public int getViewDistance() {
		return 512;
	}

	@Override
	public boolean shouldRender(SignBlockEntity sign, Vec3 cameraPosition) {
		SignImage image = MarumaSign.sign(Mc.signText(sign));
		// Squared distances are compared: with range 64, an offset of 30, 0, 40 gives 2500 below
		// 4096, so the sign is drawn.
		double distance = image == null ? 64.0 : image.viewDistance();
		double x = sign.getBlockPos().getX() + 0.5 - cameraPosition.x;
		double y = sign.getBlockPos().getY() + 0.5 - cameraPosition.y;
		double z = sign.getBlockPos().getZ() + 0.5 - cameraPosition.z;
		return x * x + y * y + z * z < distance * distance;
	}
}
