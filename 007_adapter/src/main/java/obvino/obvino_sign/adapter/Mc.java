/*
 * Static helpers that wrap Minecraft client calls: the window, the open screen, chat, key
 * bindings, player pitch and hotbar. Sign text is read from a sign entity, front then back. Text
 * is written into an open sign edit screen's line buffer through reflection, with the field found
 * on first use and kept in a static.
 */
package obvino.obvino_sign.adapter;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.lang.reflect.Field;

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
	static final BlockEntityType<?> SIGN = BlockEntityType.SIGN;
	/**
	 * Null until the first fillSign call, then reused by later calls.
	 */
	private static Field signMessages;

	private Mc() {
	}

	static String version() {
		return SharedConstants.getCurrentVersion().name();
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
		mc.gui.getChat().addClientSystemMessage(Component.literal(message));
	}

	static void avoidExactAngles(Minecraft mc) {
	}

	static KeyMapping newKey(String name, int keyCode) {
		return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, KeyMapping.Category.MISC);
	}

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
	 * The screen must be a sign edit screen, which isSignEdit checks, and lines needs at least
	 * four entries.
	 */
	static void fillSign(Screen screen, String[] lines) {
		// The edit screen keeps its line buffer in a private String[] field.
		if (signMessages == null) {
			signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
		}

		String[] messages = (String[]) Reflect.get(signMessages, screen);
		// Only the first four entries are copied, so any extra lines are ignored.
		System.arraycopy(lines, 0, messages, 0, 4);
	}

	/**
	 * Only pitch changes; yaw stays as it was, and a player must exist.
	 */
	static void look(Minecraft mc, float pitch) {
		mc.player.setXRot(pitch);
	}

	static void selectSign(Minecraft mc) {
		// The loop doesn't stop at a match, so the last oak-sign slot wins: signs in slots 2 and 6
		// select 6, and no sign leaves the selection unchanged.
		for (int slot = 0; slot < 9; slot++) {
			if (mc.player.getInventory().getItem(slot).is(Items.OAK_SIGN)) {
				mc.player.getInventory().setSelectedSlot(slot);
			}
		}
	}
}
