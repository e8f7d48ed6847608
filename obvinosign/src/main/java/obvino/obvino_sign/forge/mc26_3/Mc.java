/*
 * Thin static wrappers over Minecraft client calls whose form differs between game versions, so
 * Adapter, PlatformImpl and the other classes reach the client API through this one place. Most
 * methods forward a single call. fillSign reaches into the sign editor by reflection and caches
 * the field it finds.
 */
package obvino.obvino_sign.forge.mc26_3;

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
 * Minecraftのバージョンごとに異なるAPI呼び出しをまとめたクラス
 */
final class Mc {

    /** 看板のBlockEntityType */
    static final BlockEntityType<?> SIGN = BlockEntityTypes.SIGN;

    /** AbstractSignEditScreenの文字列配列フィールド */
    private static Field signMessages;

    private Mc() {
    }

    /** @return Minecraftのバージョン名 */
    static String version() {
        return SharedConstants.getCurrentVersion().name();
    }

    static Window window(Minecraft mc) {
        return mc.getWindow();
    }

    /**
     * @return 現在表示している画面
     */
    static Screen screen(Minecraft mc) {
        return mc.gui.screen();
    }

    static void setScreen(Minecraft mc, Screen screen) {
        mc.gui.setScreen(screen);
    }

    /** @param text 表示する文字 */
    static Component text(String text) {
        return Component.literal(text);
    }

    /**
     * @param mc      Minecraft
     * @param message チャットに表示するメッセージ
     */
    static void chat(Minecraft mc, String message) {
        mc.gui.hud.getChat().addClientSystemMessage(Component.literal(message));
    }

    /**
     * @param name    キーの名前
     * @param keyCode デフォルトのキーのキーコード
     * @return 登録可能なキーマッピング
     */
    static KeyMapping newKey(String name, int keyCode) {
        return new KeyMapping(name, InputConstants.Type.KEYBOARD, keyCode, KeyMapping.Category.MISC);
    }

    /** @return 看板の全面の文字をつなげた文字列 */
    static String signText(SignBlockEntity sign) {
        StringBuilder text = new StringBuilder();

        // Visits every side in enum order and appends each line's plain text with no separator, so
        // a front reading "ab" and a back reading "c" give "abc".
        for (SignTextSlot slot : SignTextSlot.values()) {
            for (Component line : sign.getText(slot).getMessages(false)) {
                text.append(line.getString());
            }
        }

        return text.toString();
    }

    /** 看板の編集画面かどうか */
    static boolean isSignEdit(Screen screen) {
        return screen instanceof AbstractSignEditScreen;
    }

    /** 編集画面の看板に4行を書き込む */
    static void fillSign(Screen screen, String[] lines) {
        if (signMessages == null) {
            // Looked up by its String[] type on first use and cached for later calls.
            signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
        }

        String[] messages = (String[]) Reflect.get(signMessages, screen);
        // Writes straight into the screen's own line array. lines must hold at least four entries
        // or arraycopy throws, and any entries past the fourth are ignored.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    /**
     * @param mc    Minecraft
     * @param pitch 向かせる角度
     */
    static void look(Minecraft mc, float pitch) {
        // Sets only the pitch and assumes a player exists; PlatformImpl checks for null before
        // calling.
        mc.player.setXRot(pitch);
    }

    /** ホットバーにオークの看板があれば、そのスロットを選ぶ */
    static void selectSign(Minecraft mc) {
        // Scans hotbar slots 0 to 8 without stopping at a match, so with oak signs in slots 2 and
        // 5, slot 5 ends up selected.
        for (int slot = 0; slot < 9; slot++) {
            if (mc.player.getInventory().getItem(slot).is(Items.OAK_SIGN)) {
                mc.player.getInventory().setSelectedSlot(slot);
            }
        }
    }

    /** この版では何もしない */
    static void avoidExactAngles(Minecraft mc) {
    }
}
