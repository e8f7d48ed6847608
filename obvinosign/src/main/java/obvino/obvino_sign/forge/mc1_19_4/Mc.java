/*
 * Collects the static helpers that touch Minecraft client types directly, so other classes reach
 * screens, chat, key mappings, sign text, vertex output and player rotation through one place.
 * fillSign caches a reflected field on first use, and quads reads a flat vertex array in strides
 * of five floats.
 */
package obvino.obvino_sign.forge.mc1_19_4;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;

import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.SharedConstants;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractSignEditScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SignBlockEntity;

import org.joml.Matrix4f;

final class Mc {
	static final BlockEntityType<?> SIGN = BlockEntityType.f_58924_;

	private static Field signMessages;

	private Mc() {
	}

	static String version() {
		return SharedConstants.m_183709_().m_132493_();
	}

	static Window window(Minecraft mc) {
		return mc.m_91268_();
	}

	static Screen screen(Minecraft mc) {
		return mc.f_91080_;
	}

	static void setScreen(Minecraft mc, Screen screen) {
		mc.m_91152_(screen);
	}

	static Component text(String text) {
		return Component.m_237113_(text);
	}

	static void chat(Minecraft mc, String message) {
		mc.f_91065_.m_93076_().m_93785_(text(message));
	}

	static KeyMapping newKey(String name, int keyCode) {
		return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, "key.categories.misc");
	}

	static String signText(SignBlockEntity sign) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			text.append(sign.m_155706_(i, false).getString());
		}
		return text.toString();
	}

	static boolean isSignEdit(Screen screen) {
		return screen instanceof AbstractSignEditScreen;
	}

	/**
	 * Copies exactly four lines into the editor's String[] field, located by its type; lines needs
	 * at least four entries and that array at least four slots, or arraycopy throws.
	 */
	static void fillSign(Screen screen, String[] lines) {
		if (signMessages == null) {
			signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
		}
		String[] messages = (String[]) Reflect.get(signMessages, screen);
		System.arraycopy(lines, 0, messages, 0, 4);
	}

	static void quads(VertexConsumer vertices, PoseStack poseStack, SignImage.Batch batch, int light) {
		Matrix4f matrix = poseStack.m_85850_().m_252922_();
		float[] mesh = batch.vertices;
		int[] colors = batch.colors;
		// Each vertex uses five floats, x, y, z, then u, v, so vertex i starts at i*5; vertex 3
		// reads mesh[15] to mesh[19].
		for (int i = 0; i < batch.vertexCount; i++) {
			int o = i * 5;
			// Without a colour array every vertex gets -1, which unpacks to 255 for red, green,
			// blue and alpha; ARGB 0x80FF0000 gives red 255, green 0, blue 0, alpha 128.
			int color = colors == null ? -1 : colors[i];
			vertices.m_252986_(matrix, mesh[o], mesh[o + 1], mesh[o + 2])
					.m_6122_((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, color >>> 24)
					.m_7421_(mesh[o + 3], mesh[o + 4])
					.m_85969_(light)
					.m_5752_();
		}
	}

	static void look(Minecraft mc, float pitch) {
		mc.f_91074_.m_146926_(pitch);
	}

	static void selectSign(Minecraft mc) {
		// Scans slots 0 to 8 and keeps the last one holding the matching item, leaving the
		// selection unchanged if none does.
		for (int slot = 0; slot < 9; slot++) {
			if (mc.f_91074_.m_150109_().m_8020_(slot).m_150930_(Items.f_42438_)) {
				mc.f_91074_.m_150109_().f_35977_ = slot;
			}
		}
	}

	static void avoidExactAngles(Minecraft mc) {
		mc.f_91074_.m_146926_(awayFromAxis(mc.f_91074_.m_146909_(), true));
		mc.f_91074_.m_146922_(awayFromAxis(mc.f_91074_.m_146908_(), false));
	}

	/**
	 * Pushes an angle lying within 0.05 degrees of a multiple of 90 out to exactly 0.05 away; yaw
	 * 90.02 has nearest 90 and offset 0.02 and becomes 90.05, and yaw 179.97 becomes 179.95.
	 */
	private static float awayFromAxis(float degrees, boolean vertical) {
		float nearest = Math.round(degrees / 90.0F) * 90.0F;
		float offset = degrees - nearest;
		if (Math.abs(offset) >= 0.05F) {
			return degrees;
		}
		// For pitch, a non-zero multiple of 90 moves toward zero rather than past it, so 90
		// becomes 89.95 and -90 becomes -89.95; pitch near 0 uses the general rule.
		if (vertical && nearest != 0.0F) {
			return nearest > 0.0F ? nearest - 0.05F : nearest + 0.05F;
		}
		// An offset of exactly zero counts as positive, so 0 becomes 0.05 and 180 becomes 180.05.
		return nearest + (offset < 0.0F ? -0.05F : 0.05F);
	}
}
