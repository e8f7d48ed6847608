/*
 * Replaces the renderer registered for sign block entities with a wrapper that draws an image
 * looked up from the sign's text, and decides whether the plain sign is still drawn. install reads
 * the dispatcher's renderer map by reflection, copies it and puts the wrapper in place of the sign
 * entry. Subclasses call drawImage from render and fall back to the kept delegate when it returns
 * true. shouldRender widens or narrows the draw range per image.
 */
package obvino.obvino_sign.neoforge.mc1_20_6;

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

/**
 * 看板 BlockEntityRenderer の差し替え基底。
 * 看板 BER を自分に差し替えて画像表示し、画像が出るときは本体看板の描画を打ち消す。
 */
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity> {
	/**
	 * Cached reflective handle to the dispatcher's renderer map; it is looked up on the first
	 * install call and reused afterwards.
	 */
	private static Field renders;

	/**
	 * The renderer that was registered before wrapping; subclasses call it to draw the plain sign.
	 */
	protected final BlockEntityRenderer delegate;
	private final Minecraft mc = Minecraft.getInstance();

	protected SignRendererBase(BlockEntityRenderer delegate) {
		this.delegate = delegate;
	}

	/** 看板 BER を本クラスに差し替える。毎回呼ばれ、まだ差し替わっていなければ再適用する。 */
	static void install(Minecraft mc) {
		BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
		if (dispatcher == null) return;
		if (renders == null) renders = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
		@SuppressWarnings("unchecked")
		Map<BlockEntityType<?>, BlockEntityRenderer> current = (Map<BlockEntityType<?>, BlockEntityRenderer>) Reflect.get(renders, dispatcher);
		if (current == null) return;
		BlockEntityRenderer ber = current.get((BlockEntityType<?>) Mc.SIGN);
		// Returns when there is no sign renderer yet or it is already wrapped, so repeated calls
		// leave a single wrapper; if the entry is later replaced by a plain renderer, the next
		// call wraps it again.
		if (ber == null || ber instanceof SignRendererBase) return;
		// The change goes into a new map that is then written into the field, so the map object
		// read above is not modified.
		Map<BlockEntityType<?>, BlockEntityRenderer> replaced = new HashMap<>(current);
		replaced.put((BlockEntityType<?>) Mc.SIGN, new SignRendererWrapper(ber));
		Reflect.set(renders, dispatcher, replaced);
	}

	/**
	 * 看板の本文に対応する画像を引き、看板の向きに合わせて描く。
	 * 本体看板も描くべきとき（画像が無い、看板ブロックでない、スペクテイター）は true を返す。
	 */
	protected final boolean drawImage(SignBlockEntity sign, PoseStack poseStack, MultiBufferSource buffers, int light) {
		SignImage image = MarumaSign.sign((String) Mc.signText(sign));
		// 画像が無ければ本体看板をそのまま描く
		if (image == null) return true;
		BlockState state = sign.getBlockState();
		boolean wall;
		float rotY;
		Object stateBlock = (Object) state.getBlock();
		if (stateBlock instanceof WallSignBlock) {
			wall = true;
			rotY = state.getValue(WallSignBlock.FACING).toYRot();
		} else if (stateBlock instanceof StandingSignBlock) {
			wall = false;
			// ROTATION counts sixteenths of a turn, so a value of 4 gives 4 × 22.5 = 90 degrees.
			rotY = state.getValue(StandingSignBlock.ROTATION) * 22.5F;
		} else {
			// 看板ブロックでないものは対象外として素通しする
			return true;
		}
		// Batches are built from the sign's facing, whether it hangs on a wall, and the camera
		// distance; each batch is drawn into the buffer of its own texture's render type.
		for (SignImage.Batch batch : image.batches(rotY, wall, distance(sign))) {
			Mc.quads(buffers.getBuffer(((Tex) batch.texture).renderType), poseStack, batch, light);
		}
		// The core is told the image was drawn only after every batch has been submitted.
		MarumaSign.drawn(image);
		// スペクテイターでは本体看板の描画も残す
		return mc.player != null && mc.player.isSpectator();
	}

	/**
	 * Straight-line distance from the block centre to the camera: a sign at (10,64,10) and a
	 * camera at (10.5,64.5,13.5) give dz = -3 and a distance of 3.0.
	 */
	private double distance(SignBlockEntity sign) {
		Vec3 camera = mc.gameRenderer.getMainCamera().getPosition();
		double dx = sign.getBlockPos().getX() + 0.5 - camera.x;
		double dy = sign.getBlockPos().getY() + 0.5 - camera.y;
		double dz = sign.getBlockPos().getZ() + 0.5 - camera.z;
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/**
	 * Always true, so the dispatcher invokes this renderer even when the sign block itself is
	 * outside the view.
	 */
	public boolean shouldRenderOffScreen() {
		return true;
	}

	@Override
	public boolean shouldRenderOffScreen(SignBlockEntity sign) {
		return true;
	}

	// 看板専用の到達距離を返す。
	public int getViewDistance() {
		return 512;
	}

	/**
	 * 看板の BER を呼ぶかの判定。看板ブロック中心からカメラまでの距離で判定し、
	 * 画像があればその表示距離、無ければ 64 ブロックを上限とする。
	 */
	@Override
	public boolean shouldRender(SignBlockEntity sign, Vec3 cameraPos) {
		SignImage image = MarumaSign.sign((String) Mc.signText(sign));
		double maxRange = image == null ? 64.0 : image.viewDistance();
		double dx = sign.getBlockPos().getX() + 0.5 - cameraPos.x;
		double dy = sign.getBlockPos().getY() + 0.5 - cameraPos.y;
		double dz = sign.getBlockPos().getZ() + 0.5 - cameraPos.z;
		// Squared lengths are compared to skip the square root: with an image view distance of
		// 128, a sign 100 blocks away gives 10000 < 16384 and is drawn.
		return dx * dx + dy * dy + dz * dz < maxRange * maxRange;
	}
}
