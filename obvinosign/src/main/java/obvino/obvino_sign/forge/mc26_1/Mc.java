/*
 * Thin static wrappers over client API calls covering screens, chat, key mappings, sign text and
 * the sign edit screen's line array. It also holds player helpers used by the self tests. Its only
 * state is the reflected line-array field, which is looked up on the first fillSign and reused
 * afterwards.
 */
package obvino.obvino_sign.forge.mc26_1;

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

/**
 * 1.26 の Minecraft API 呼び出しをまとめる。
 */
final class Mc {
    private Mc() {
    }

    static final BlockEntityType<?> SIGN = BlockEntityType.SIGN;

    /**
     * Cached on the first fillSign, found as the String[] field of AbstractSignEditScreen.
     */
    private static Field signMessages;

    /** ゲームバージョン。 */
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

    /** クライアント側のローカル表示だけ (サーバーに送らない)。 */
    static void chat(Minecraft mc, String message) {
        mc.gui.getChat().addClientSystemMessage(Component.literal(message));
    }

    static KeyMapping newKey(String name, int keyCode) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, KeyMapping.Category.MISC);
    }

    /** 看板の表裏全 8 行のテキストを連結して返す。 */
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

    /** 看板編集 GUI の各行文字列へ直接書き込む。 */
    static void fillSign(Screen screen, String[] lines) {
        if (signMessages == null) {
            signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
        }
        String[] messages = (String[]) Reflect.get(signMessages, screen);
        // Copies exactly 4 entries into the screen's own array in place; both arrays need at least
        // 4 slots, or arraycopy throws.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    /** プレイヤーの上下の向きだけ変える (動作テスト用)。 */
    static void look(Minecraft mc, float pitch) {
        // Needs a non-null player, which PlatformImpl checks before calling.
        mc.player.setXRot(pitch);
    }

    /** ホットバー 1-9 から木の看板を探して手に持たせる。動作テスト用。 */
    static void selectSign(Minecraft mc) {
        // The loop does not stop at a match, so the last slot holding an oak sign ends up
        // selected; with none, the selection is unchanged.
        for (int slot = 0; slot < 9; slot++) {
            if (mc.player.getInventory().getItem(slot).is(Items.OAK_SIGN)) {
                mc.player.getInventory().setSelectedSlot(slot);
            }
        }
    }

    /** 座標補正の入口。この版では何もしない。 */
    static void avoidExactAngles(Minecraft mc) {
    }
}
