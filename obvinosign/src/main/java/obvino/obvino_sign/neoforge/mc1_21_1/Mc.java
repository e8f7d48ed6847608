/*
 * Gathers the client calls used by the other classes: version, window, screen and chat access, key
 * creation, reading and writing sign text, vertex emission, and the self-test helpers for looking
 * and selecting a sign. The sign edit screen's line array is reached by reflection through a field
 * located by type and cached in a static.
 */
package obvino.obvino_sign.neoforge.mc1_21_1;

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

/** Minecraft に触る処理の集中地。他のクラスはこのクラスの定数・メソッドを使う。
 * 名前で解決しにくいフィールドはリフレクションで引いてキャッシュする。
 */
final class Mc {

	/** 看板のブロックエンティティ種別。 */
	static final BlockEntityType<?> SIGN = BlockEntityType.SIGN;

	/**
	 * Cached String[] field of the sign edit screen, found on the first fillSign call.
	 */
	private static Field signMessages;

	private Mc() {
	}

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

	static Component text(String string) {
		return Component.literal(string);
	}

	static void chat(Minecraft mc, String message) {
		mc.gui.getChat().addMessage(Component.literal(message));
	}

	static KeyMapping newKey(String name, int keyCode) {
		// The key is listed under the miscellaneous controls category and uses the keyboard key
		// code given.
		return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, "key.categories.misc");
	}

	/** 両面の本文を全行連結して返す。 */
	static String signText(SignBlockEntity sign) {
		StringBuilder all = new StringBuilder();
		SignText front = sign.getFrontText();
		SignText back = sign.getBackText();
		// Front lines come before back lines with no separator, so a front line 'ab' with all
		// other lines empty yields 'ab'; false picks the unfiltered message.
		for (int i = 0; i < 4; i++) all.append(front.getMessage(i, false).getString());
		for (int i = 0; i < 4; i++) all.append(back.getMessage(i, false).getString());
		return all.toString();
	}

	/** 看板の文字入力画面か。 */
	static boolean isSignEdit(Screen screen) {
		return screen instanceof AbstractSignEditScreen;
	}

	/** 看板の文字入力欄へ行を書き込む。 */
	static void fillSign(Screen screen, String[] lines) {
		if (signMessages == null) {
			// Located as the field of type String[], not by name.
			signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
		}
		String[] messages = (String[]) Reflect.get(signMessages, screen);
		// Copies exactly four lines into the screen's own array, so lines needs at least four
		// entries.
		System.arraycopy(lines, 0, messages, 0, 4);
	}

	// 頂点は addVertex(pose,x,y,z) で位置を渡し、色・UV・光を順に設定する。1頂点あたり x,y,z,u,v の5要素。
	static void quads(VertexConsumer consumer, PoseStack stack, SignImage.Batch batch, int light) {
		PoseStack.Pose pose = stack.last();
		float[] vertices = batch.vertices;
		int[] colors = batch.colors;
		for (int v = 0; v < batch.vertexCount; v++) {
			int i = v * 5;
			// A null colors array means every vertex is opaque white.
			int color = colors == null ? 0xFFFFFFFF : colors[v];
			int r = (color >> 16) & 0xFF;
			int g = (color >> 8) & 0xFF;
			int b = color & 0xFF;
			// The unsigned shift keeps alpha in the range 0–255: 0x80FF0000 gives r 255, g 0, b 0
			// and a 128.
			int a = color >>> 24;
			consumer.addVertex(pose, vertices[i], vertices[i + 1], vertices[i + 2])
					.setColor(r, g, b, a)
					.setUv(vertices[i + 3], vertices[i + 4])
					.setLight(light);
		}
	}

	/** プレイヤーのピッチを設定する。 */
	static void look(Minecraft mc, float pitch) {
		// The caller must make sure a player exists.
		mc.player.setXRot(pitch);
	}

	/** ホットバーにあるオークの看板のスロットを選択する（複数あれば最後のもの）。 */
	static void selectSign(Minecraft mc) {
		for (int slot = 0; slot < 9; slot++) {
			if (mc.player.getInventory().getItem(slot).is(Items.OAK_SIGN)) {
				// The loop does not stop at a match; with no oak sign in slots 0–8, the selection
				// is left as it is.
				mc.player.getInventory().selected = slot;
			}
		}
	}

	/** このバージョンでは何もしない。 */
	static void avoidExactAngles(Minecraft mc) {
	}
}
