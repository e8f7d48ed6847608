/*
 * Gathers the Minecraft calls that the adapter and platform code make, so that game API
 * differences stay in one class. Most methods forward directly in a single line. signText reads
 * the sign text, and fillSign writes it through a reflected field cached on first use. look and
 * selectSign dereference mc.player without checking it, so callers must ensure a player exists.
 */
package obvino.obvino_sign.forge.mc26_1_2;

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

// バージョンごとに異なるMinecraftの呼び出しをまとめる場所。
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

    static void setScreen(Minecraft mc, Screen screen) {
        mc.setScreen(screen);
    }

    static Component text(String s) {
        return Component.literal(s);
    }

    static void chat(Minecraft mc, String message) {
        mc.gui.getChat().addClientSystemMessage(Component.literal(message));
    }

    static KeyMapping newKey(String name, int glfwKey) {
        // Creates a keyboard keysym mapping for the given GLFW code, placed in the MISC category.
        return new KeyMapping(name, InputConstants.Type.KEYSYM, glfwKey, KeyMapping.Category.MISC);
    }

    // 看板の表4行・裏4行を順につなげた文字列
    static String signText(SignBlockEntity sb) {
        // Joins eight lines with no separator, front 0 to 3 and then back 0 to 3; front lines "ab"
        // and "c" followed by empty lines give "abc".
        StringBuilder txt = new StringBuilder();
        SignText fr = sb.getFrontText();
        SignText bk = sb.getBackText();
        for (int i = 0; i < 4; i++) {
            // false selects the unfiltered message.
            txt.append(fr.getMessage(i, false).getString());
        }
        for (int i = 0; i < 4; i++) {
            txt.append(bk.getMessage(i, false).getString());
        }
        return txt.toString();
    }

    static boolean isSignEdit(Screen screen) {
        return screen instanceof AbstractSignEditScreen;
    }

    /**
     * Resolved lazily on the first fillSign call and reused afterwards.
     */
    private static Field signMessages;

    // 看板編集画面の入力欄(String[])へ先頭4行を書き込む。
    static void fillSign(Screen screen, String[] lines) {
        if (signMessages == null) {
            // The edit screen's String[] field is found by its type rather than by its name.
            signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
        }
        String[] messages = (String[]) Reflect.get(signMessages, screen);
        // Exactly four entries are copied, so lines needs at least four elements and any beyond
        // index 3 are ignored.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    static void look(Minecraft mc, float xRot) {
        mc.player.setXRot(xRot);
    }

    // この版では何もしない
    static void avoidExactAngles(Minecraft mc) {
    }

    static void selectSign(Minecraft mc) {
        // Every hotbar slot from 0 to 8 holding an oak sign is selected in turn, so the last such
        // slot wins. If none holds one, the selection is left unchanged.
        for (int slot = 0; slot < 9; slot++) {
            if (mc.player.getInventory().getItem(slot).is(Items.OAK_SIGN)) {
                mc.player.getInventory().setSelectedSlot(slot);
            }
        }
    }
}
