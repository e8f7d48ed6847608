/*
 * Thin static helpers that the adapter classes call instead of touching client APIs directly. They
 * cover version, window, screen, chat, key creation, reading sign text, and the player's pitch and
 * hotbar. Sign editor text is written through a String[] field of AbstractSignEditScreen that is
 * found once by reflection and cached.
 */
package obvino.obvino_sign.forge.mc26_1_1;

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

/** 依存Minecraftのバージョンを超えないよう必要な機能だけを素直に間接化する。 */
final class Mc {
    /** 看板のBlockEntityType。 */
    static final BlockEntityType<?> SIGN = BlockEntityType.SIGN;

    private Mc() {}

    /**
     * Returns the name of the running game version as reported by SharedConstants.
     */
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

    static Component text(String s) {
        return Component.literal(s);
    }

    /**
     * The message goes into chat as a client-side system message and is not sent to the server.
     */
    static void chat(Minecraft mc, String message) {
        mc.gui.getChat().addClientSystemMessage(Component.literal(message));
    }

    /** キー割り当てを作る。 */
    static KeyMapping newKey(String description, int keyCode) {
        // The key is a keyboard key (KEYSYM) placed in the MISC category of the controls screen.
        return new KeyMapping(description, InputConstants.Type.KEYSYM, keyCode, KeyMapping.Category.MISC);
    }

    /** 看板の4行×2面を、キーに使う生テキストとして1文字列にする。 */
    static String signText(SignBlockEntity sign) {
        StringBuilder sb = new StringBuilder();
        SignText front = sign.getFrontText();
        SignText back = sign.getBackText();
        for (int i = 0; i < 4; i++) sb.append(front.getMessage(i, false).getString());
        for (int i = 0; i < 4; i++) sb.append(back.getMessage(i, false).getString());
        return sb.toString();
    }

    static boolean isSignEdit(Screen screen) {
        return screen instanceof AbstractSignEditScreen;
    }

    /**
     * Cached after the first fillSign call; it is the first String[] field of
     * AbstractSignEditScreen that Reflect finds.
     */
    private static Field signMessages;

    /** 看板編集画面のテキスト配列を上書きする。 */
    static void fillSign(Screen screen, String[] lines) {
        if (signMessages == null) {
            signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
        }
        String[] messages = (String[]) Reflect.get(signMessages, screen);
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    /** このバージョンでは何もしない。 */
    static void avoidExactAngles(Minecraft mc) {}

    /**
     * Sets only the player's pitch (X rotation), and the caller must make sure a player exists.
     */
    static void look(Minecraft mc, float pitch) {
        mc.player.setXRot(pitch);
    }

    /** ホットバーの看板を手に持つ。 */
    static void selectSign(Minecraft mc) {
        // The loop scans hotbar slots 0 to 8 without stopping, so the last oak sign slot wins.
        // With no oak sign, the selection stays unchanged.
        for (int slot = 0; slot < 9; slot++) {
            if (mc.player.getInventory().getItem(slot).is(Items.OAK_SIGN)) {
                mc.player.getInventory().setSelectedSlot(slot);
            }
        }
    }
}
