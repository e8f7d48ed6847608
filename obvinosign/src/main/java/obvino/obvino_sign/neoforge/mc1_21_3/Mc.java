/*
 * Gathers the game calls that depend on this game version behind small static helpers, so the
 * other classes reach screens, chat, key mappings, sign text, vertex output and the player's view
 * and hotbar only through them. The one piece of state is a lazily looked-up reflective field used
 * to write into sign edit screens.
 */
package obvino.obvino_sign.neoforge.mc1_21_3;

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
import net.minecraft.world.level.block.entity.SignText;

final class Mc {
	private Mc() {
	}

	/**
	 * Key under which the sign renderer is stored in the block entity renderer map.
	 */
	static final BlockEntityType<?> SIGN = BlockEntityType.SIGN;

	/**
	 * Looked up by its String[] type on the first fillSign call and reused after.
	 */
	private static Field signMessages;

	static String version() {
		return SharedConstants.getCurrentVersion().getName();
	}

	static Window window(Minecraft mc) {
		return mc.getWindow();
	}

	static Screen screen(Minecraft mc) {
		return mc.screen;
	}

	static void setScreen(Minecraft mc, Screen screen) {
		mc.setScreen(screen);
	}

	static Component text(String text) {
		return Component.literal(text);
	}

	static void chat(Minecraft mc, String message) {
		mc.gui.getChat().addMessage(Component.literal(message));
	}

	static KeyMapping newKey(String name, int keyCode) {
		return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, "key.categories.misc");
	}

	/**
	 * Joins the four front lines and then the four back lines with no separator, with the filter
	 * flag false; front "a", "b" and all other lines empty give "ab". The core uses this string to
	 * find a sign's image.
	 */
	static String signText(SignBlockEntity sign) {
		StringBuilder text = new StringBuilder();
		SignText front = sign.getFrontText();
		SignText back = sign.getBackText();
		for (int i = 0; i < 4; i++) {
			text.append(front.getMessage(i, false).getString());
		}
		for (int i = 0; i < 4; i++) {
			text.append(back.getMessage(i, false).getString());
		}
		return text.toString();
	}

	static boolean isSignEdit(Screen screen) {
		return screen instanceof AbstractSignEditScreen;
	}

	/**
	 * Copies exactly four entries, so lines and the screen's message array must each hold at least
	 * four or arraycopy throws.
	 */
	static void fillSign(Screen screen, String[] lines) {
		if (signMessages == null) {
			signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
		}
		String[] messages = (String[]) Reflect.get(signMessages, screen);
		System.arraycopy(lines, 0, messages, 0, 4);
	}

	/**
	 * Each vertex takes five floats from the mesh, x, y, z, u, v, so vertex 2 starts at offset 10.
	 * Colors are packed ARGB: 0x80FF0000 gives red 255, green 0, blue 0, alpha 128, and the
	 * unsigned shift keeps alpha positive. A null color array uses -1, opaque white.
	 */
	static void quads(VertexConsumer vertices, PoseStack poseStack, SignImage.Batch batch, int light) {
		PoseStack.Pose pose = poseStack.last();
		float[] mesh = batch.vertices;
		int[] colors = batch.colors;
		for (int i = 0; i < batch.vertexCount; i++) {
			int offset = i * 5;
			int color = colors == null ? -1 : colors[i];
			vertices.addVertex(pose, mesh[offset], mesh[offset + 1], mesh[offset + 2])
					.setColor((color >> 16) & 255, (color >> 8) & 255, color & 255, color >>> 24)
					.setUv(mesh[offset + 3], mesh[offset + 4]).setLight(light);
		}
	}

	/**
	 * The caller must ensure a player exists.
	 */
	static void look(Minecraft mc, float pitch) {
		mc.player.setXRot(pitch);
	}

	/**
	 * Scans hotbar slots 0 to 8; the last one holding an oak sign becomes selected, and with none
	 * the selection is unchanged.
	 */
	static void selectSign(Minecraft mc) {
		for (int slot = 0; slot < 9; slot++) {
			if (mc.player.getInventory().getItem(slot).is(Items.OAK_SIGN)) {
				mc.player.getInventory().selected = slot;
			}
		}
	}

	/**
	 * この版では何もしない。
	 */
	static void avoidExactAngles(Minecraft mc) {
	}
}
