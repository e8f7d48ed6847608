/*
 * Puts a wrapping renderer in front of the game's sign block-entity renderer so signs whose text
 * matches an image draw that image. install swaps the dispatcher's renderer map, read by
 * reflection, for a copy holding a SignRendererWrapper around the existing sign renderer.
 * Subclasses call drawImage, which returns true when there is no image or no wall or standing sign
 * block, and otherwise reports the player's m_5833_. The final overrides report off-screen
 * rendering and a per-image view distance.
 */
package obvino.obvino_sign.forge.mc1_19_4;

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

// World sign path; see SignItems for item rendering.
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity> {
	private static Field renderersField;

	protected final BlockEntityRenderer delegate;
	/**
	 * Captured at construction; distance reads the camera through f_91063_ of this instance.
	 */
	private final Minecraft mc = Minecraft.m_91087_();

	protected SignRendererBase(BlockEntityRenderer delegate) {
		this.delegate = delegate;
	}

	static void install(Minecraft mc) {
		BlockEntityRenderDispatcher dispatcher = mc.m_167982_();
		if (dispatcher == null) {
			return;
		}

		if (renderersField == null) {
			// The dispatcher's renderer map is located as its field of type Map.
			renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
		}

		@SuppressWarnings("unchecked")
		Map<BlockEntityType<?>, BlockEntityRenderer> renderers = (Map<BlockEntityType<?>, BlockEntityRenderer>) Reflect.get(renderersField, dispatcher);
		if (renderers == null) {
			return;
		}

		BlockEntityRenderer current = renderers.get(Mc.SIGN);
		// Returns when no sign renderer is registered or it is already wrapped, so calling install
		// on every tick adds only one wrapper.
		if (current == null || current instanceof SignRendererBase) {
			return;
		}

		// Swap in a copy of the dispatcher's map that holds the wrapper.
		Map<BlockEntityType<?>, BlockEntityRenderer> replaced = new HashMap<>(renderers);
		replaced.put(Mc.SIGN, new SignRendererWrapper(current));
		Reflect.set(renderersField, dispatcher, replaced);
	}

	protected final boolean drawImage(SignBlockEntity sign, PoseStack poseStack, MultiBufferSource buffers, int light) {
		// Images are looked up by the four concatenated lines from Mc.signText; no match returns
		// true at once.
		SignImage image = MarumaSign.sign(Mc.signText(sign));
		if (image == null) {
			return true;
		}

		float yaw;
		boolean wall;
		BlockState blockState = sign.m_58900_();
		if (blockState.m_60734_() instanceof WallSignBlock) {
			wall = true;
			// Wall signs take their facing's degrees from m_122435_; standing signs multiply the
			// rotation property by 22.5, so rotation 4 gives 90 degrees.
			yaw = ((Direction) blockState.m_61143_(WallSignBlock.f_58064_)).m_122435_();
		} else if (blockState.m_60734_() instanceof StandingSignBlock) {
			wall = false;
			yaw = blockState.m_61143_(StandingSignBlock.f_56987_) * 22.5F;
		} else {
			// Any other block under the sign entity draws nothing and returns true.
			return true;
		}

		for (SignImage.Batch batch : image.batches(yaw, wall, distance(sign))) {
			Mc.quads(buffers.m_6299_(((Tex) batch.texture).renderType), poseStack, batch, light);
		}
		MarumaSign.drawn(image);
		// After drawing, the result is true only when a player exists and its m_5833_ is true.
		return mc.f_91074_ != null && mc.f_91074_.m_5833_();
	}

	/**
	 * Straight-line distance from the camera to the block centre; a sign at 10, 64, 0 seen from
	 * 0.5, 64.5, 0.5 gives offsets 10, 0, 0 and distance 10.
	 */
	private double distance(SignBlockEntity sign) {
		Vec3 camera = mc.f_91063_.m_109153_().m_90583_();
		double x = sign.m_58899_().m_123341_() + 0.5D - camera.f_82479_;
		double y = sign.m_58899_().m_123342_() + 0.5D - camera.f_82480_;
		double z = sign.m_58899_().m_123343_() + 0.5D - camera.f_82481_;
		return Math.sqrt(x * x + y * y + z * z);
	}

	public boolean shouldRenderOffScreen() {
		return true;
	}

	@Override
	public boolean m_5932_(SignBlockEntity sign) {
		return true;
	}

	public int m_142163_() {
		return 512;
	}

	@Override
	public boolean m_142756_(SignBlockEntity sign, Vec3 cameraPosition) {
		SignImage image = MarumaSign.sign(Mc.signText(sign));
		// Signs with no image use 64 blocks; an image supplies its own viewDistance.
		double distance = image == null ? 64.0 : image.viewDistance();
		double x = sign.m_58899_().m_123341_() + 0.5D - cameraPosition.f_82479_;
		double y = sign.m_58899_().m_123342_() + 0.5D - cameraPosition.f_82480_;
		double z = sign.m_58899_().m_123343_() + 0.5D - cameraPosition.f_82481_;
		// Squared distances avoid the square root; a view distance of 40 admits a sign centre 39
		// blocks away (1521 < 1600) but not one exactly 40 away.
		return x * x + y * y + z * z < distance * distance;
	}
}
