/*
 * Gathers the game-API calls the other classes use for version, screens, chat, key mappings, sign
 * text and the player. Calls that depend on this game version stay in one place. fillSign caches a
 * reflected field across calls.
 */
package obvino.obvino_sign.neoforge.mc1_21_10;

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
	 * Lazily found String[] field of the sign editor, cached after the first fillSign.
	 */
	private static Field signMessages;

	private Mc() {
	}

	static String version() {
		return SharedConstants.getCurrentVersion().name();
	}

	static Window window(final Minecraft mc) {
		return mc.getWindow();
	}

	static Screen screen(final Minecraft mc) {
		return mc.screen;
	}

	static void setScreen(final Minecraft mc, final Screen screen) {
		mc.setScreen(screen);
	}

	static Component text(final String literal) {
		return Component.literal(literal);
	}

	static void chat(final Minecraft mc, final String literal) {
		mc.gui.getChat().addMessage(Component.literal(literal));
	}

	static KeyMapping newKey(final String name, final int glfwKey) {
		// A keyboard-symbol mapping in the MISC category whose default is the given key code.
		return new KeyMapping(name, InputConstants.Type.KEYSYM, glfwKey, KeyMapping.Category.MISC);
	}

	static String signText(final SignBlockEntity sign) {
		final StringBuilder text = new StringBuilder();
		final SignText front = sign.getFrontText();
		final SignText back = sign.getBackText();
		for (int i = 0; i < 4; i++) {
			text.append(front.getMessage(i, false).getString());
		}
		for (int i = 0; i < 4; i++) {
			text.append(back.getMessage(i, false).getString());
		}
		return text.toString();
	}

	static boolean isSignEdit(final Screen screen) {
		return screen instanceof AbstractSignEditScreen;
	}

	static void fillSign(final Screen screen, final String[] lines) {
		if (signMessages == null) {
			// Looked up once by type, on the assumption that the editor has exactly one String[]
			// field to target.
			signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
		}
		final String[] messages = (String[]) Reflect.get(signMessages, screen);
		// Copies exactly four lines in place into the editor's buffer; lines must have at least
		// four entries, or arraycopy throws.
		System.arraycopy(lines, 0, messages, 0, 4);
	}

	static void look(final Minecraft mc, final float pitch) {
		mc.player.setXRot(pitch);
	}

	static void selectSign(final Minecraft mc) {
		// Every hotbar slot from 0 to 8 holding an oak sign selects itself, so the last one wins;
		// with none, the selection is unchanged.
		for (int slot = 0; slot < 9; slot++) {
			if (mc.player.getInventory().getItem(slot).is(Items.OAK_SIGN)) {
				mc.player.getInventory().setSelectedSlot(slot);
			}
		}
	}

	// この版では何もしない。
	static void avoidExactAngles(final Minecraft mc) {
	}
}
