/*
 * Gathers direct Minecraft client calls for the adapter classes. Most methods forward a single
 * call. fillSign rewrites the sign edit screen's text buffer by reflection, and signText reads
 * both sides of a placed sign.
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
import net.minecraft.world.level.block.entity.BlockEntityTypes;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignTextSlot;

/**
 * Minecraft クラスへの直接の呼び出しをまとめる。
 */
final class Mc {
	static final BlockEntityType<?> SIGN = BlockEntityTypes.SIGN;

	/**
	 * The String[] field of AbstractSignEditScreen, looked up on the first fillSign call and then
	 * reused.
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
		return mc.gui.screen();
	}

	static void setScreen(Minecraft mc, Screen screen) {
		mc.gui.setScreen(screen);
	}

	static Component text(String text) {
		return Component.literal(text);
	}

	static void chat(Minecraft mc, String message) {
		mc.gui.hud.getChat().addClientSystemMessage(Component.literal(message));
	}

	/**
	 * A keyboard binding in the MISC category; code is the keyboard key code.
	 */
	static KeyMapping newKey(String name, int code) {
		return new KeyMapping(name, InputConstants.Type.KEYBOARD, code, KeyMapping.Category.MISC);
	}

	static String signText(SignBlockEntity sign) {
		// 両面の全行を連結する
		StringBuilder text = new StringBuilder();
		// Joins every line of each side, in SignTextSlot.values() order, with no separator: front
		// "ab", "c" and back "d" give "abcd".
		for (SignTextSlot side : SignTextSlot.values())
			for (Component line : sign.getText(side).getMessages(false)) text.append(line.getString());
		return text.toString();
	}

	static boolean isSignEdit(Screen screen) {
		return screen instanceof AbstractSignEditScreen;
	}

	/**
	 * 看板編集画面の入力内容を差し替える。フィールドは型で探す。
	 */
	static void fillSign(Screen screen, String[] lines) {
		// The field is found by its type, not its name, and is cached after the first call.
		if (signMessages == null) signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
		String[] messages = (String[]) Reflect.get(signMessages, screen);
		// Copies exactly four entries, so lines needs at least four elements. The copied entries
		// replace what the open screen shows.
		System.arraycopy(lines, 0, messages, 0, 4);
	}

	static void look(Minecraft mc, float pitch) {
		// Needs a player; callers check mc.player first.
		mc.player.setXRot(pitch);
	}

	static void selectSign(Minecraft mc) {
		// Every hotbar slot is checked with no break, so the last slot holding an oak sign wins;
		// with none, the selection is unchanged.
		for (int i = 0; i < 9; i++) if (mc.player.getInventory().getItem(i).is(Items.OAK_SIGN)) mc.player.getInventory().setSelectedSlot(i);
	}

	static void avoidExactAngles(Minecraft mc) {
	}

}
