/*
 * Collects the calls this adapter makes into this Minecraft version's client API, so the other
 * classes go through one place for screens, chat, key mappings, sign text and the self-test
 * helpers. Only fillSign uses reflection: it finds the String[] field of AbstractSignEditScreen on
 * first use and caches it in signMessages. look and selectSign dereference mc.player, so their
 * callers in PlatformImpl check it first.
 */
package obvino.obvino_sign.neoforge.mc26_2;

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
import net.minecraft.world.level.block.entity.SignText;

/**
 * このバージョンの {@code net.minecraft.*} への呼び出しをまとめたヘルパー。
 */
final class Mc {

    /** 看板ブロックエンティティ型。 */
    static final BlockEntityType<?> SIGN = BlockEntityTypes.SIGN;

    private static Field signMessages;

    private Mc() {
    }

    /** 実行中の Minecraft のバージョン名。 */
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

    static Component text(String s) {
        return Component.literal(s);
    }

    /** チャットにクライアント側のシステムメッセージとして表示する。 */
    static void chat(Minecraft mc, String message) {
        mc.gui.hud.getChat().addClientSystemMessage(text(message));
    }

    /** MISC カテゴリのキーマッピングを作成する。 */
    static KeyMapping newKey(String name, int keyCode) {
        // KEYSYM means keyCode is a keyboard key code, for example 66 for B as passed by Adapter.
        return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, KeyMapping.Category.MISC);
    }

    /** 看板の表と裏、計 8 行のテキストを連結して返す。 */
    static String signText(SignBlockEntity s) {
        StringBuilder sb = new StringBuilder();
        SignText front = s.getFrontText(), back = s.getBackText();
        for (int i = 0; i < 4; i++) {
            sb.append(front.getMessage(i, false).getString());
        }
        for (int i = 0; i < 4; i++) {
            sb.append(back.getMessage(i, false).getString());
        }
        return sb.toString();
    }

    /** 看板編集画面かどうか。 */
    static boolean isSignEdit(Screen s) {
        return s instanceof AbstractSignEditScreen;
    }

    /** 看板編集画面の行配列をリフレクションで書き換える。 */
    static void fillSign(Screen s, String[] lines) {
        if (signMessages == null) {
            signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
        }
        String[] msg = (String[]) Reflect.get(signMessages, s);
        // Copies exactly the first four entries, so lines must hold at least four elements.
        System.arraycopy(lines, 0, msg, 0, 4);
    }

    /** プレイヤーのピッチを設定する。 */
    static void look(Minecraft mc, float pitch) {
        mc.player.setXRot(pitch);
    }

    /** ホットバーでオークの看板があるスロットを選択する。 */
    static void selectSign(Minecraft mc) {
        // Scans hotbar slots 0-8 without stopping, so when several slots hold oak signs the last
        // one stays selected. When there are none, the selection is unchanged.
        for (int i = 0; i < 9; i++) {
            if (mc.player.getInventory().getItem(i).is(Items.OAK_SIGN)) {
                mc.player.getInventory().setSelectedSlot(i);
            }
        }
    }

    /** このバージョンでは何もしない。 */
    static void avoidExactAngles(Minecraft mc) {
    }
}
