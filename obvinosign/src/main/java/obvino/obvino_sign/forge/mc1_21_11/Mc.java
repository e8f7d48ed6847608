/*
 * Gathers the Minecraft client calls that the rest of the package uses, so version-specific API
 * stays in one place. Most methods pass straight through. The others read sign text, write into
 * the sign editor's line array by reflection, create the menu key binding and move the player for
 * self-tests.
 */
package obvino.obvino_sign.forge.mc1_21_11;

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

/** Minecraft API への呼び出しをまとめた接合クラス。 */
final class Mc {
	static final BlockEntityType<?> SIGN = BlockEntityType.SIGN;

	private Mc() {}

	static String version() {
		return SharedConstants.getCurrentVersion().name();
	}

	static Window window(Minecraft mc) {
		return mc.getWindow();
	}

	static Screen screen(Minecraft mc) {
		return mc.screen;
	}

	static void setScreen(Minecraft mc, Screen s) {
		mc.setScreen(s);
	}

	static Component text(String s) {
		return Component.literal(s);
	}

	/** チャット欄へメッセージを足す */
	static void chat(Minecraft mc, String s) {
		mc.gui.getChat().addMessage(Component.literal(s));
	}

	/** メニューキーの作成 */
	static KeyMapping newKey(String name, int defaultKey) {
		return new KeyMapping(name, InputConstants.Type.KEYSYM, defaultKey,
			KeyMapping.Category.MISC);
	}

	/** 看板ブロックエンティティの本文 (前面 + 背面 4 行ずつ) を連結 */
	static String signText(SignBlockEntity sign) {
		StringBuilder sb = new StringBuilder();
		SignText front = sign.getFrontText();
		SignText back = sign.getBackText();
		// Each side gives exactly four unformatted lines, and they are joined with no separator,
		// front first, into one string.
		for (int i = 0; i < 4; i++)
			sb.append(front.getMessage(i, false).getString());
		for (int i = 0; i < 4; i++)
			sb.append(back.getMessage(i, false).getString());
		return sb.toString();
	}

	/** 看板編集画面かの確認 */
	static boolean isSignEdit(Screen s) {
		return s instanceof AbstractSignEditScreen;
	}

	/** 看板編集画面の本文の先頭 4 行へ書き込む。本文フィールドは String[] 型の
	 *  フィールドとして探す */
	private static Field signMessages;

	static void fillSign(Screen s, String[] lines) {
		// The field is looked up once by type and then cached; the screen passed in must be a sign
		// editor.
		if (signMessages == null)
			signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
		String[] messages = (String[]) Reflect.get(signMessages, s);
		// Exactly four lines are copied, so lines needs at least four entries, and any after the
		// fourth are ignored.
		System.arraycopy(lines, 0, messages, 0, 4);
	}

	/** プレイヤーの縦の向きを設定する */
	static void look(Minecraft mc, float xRot) {
		mc.player.setXRot(xRot);
	}

	/** ホットバーから樫の看板を選ぶ */
	static void selectSign(Minecraft mc) {
		for (int slot = 0; slot < 9; slot++) {
			// The loop does not stop at a match, so the last hotbar slot holding an oak sign ends
			// up selected.
			if (mc.player.getInventory().getItem(slot).is(Items.OAK_SIGN))
				mc.player.getInventory().setSelectedSlot(slot);
		}
	}

	/** この版では何もしない */
	static void avoidExactAngles(Minecraft mc) {}
}
