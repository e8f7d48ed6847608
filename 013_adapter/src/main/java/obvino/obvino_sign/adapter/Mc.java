/*
 * Static wrappers over Minecraft client calls: the game version, window, current screen, chat
 * output, key bindings, player pitch and hotbar selection, plus reading and writing sign text. The
 * one piece of shared state is the reflected field cached by fillSign on first use and reused for
 * later edit screens.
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

final class Mc {
    private Mc() {
    }

    static final BlockEntityType<?> SIGN = BlockEntityTypes.SIGN;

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

    static KeyMapping newKey(String name, int keyCode) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, KeyMapping.Category.MISC);
    }

    /**
     * Concatenates the four front lines, then the four back lines, with no separator, so front
     * "a","b","","" and an empty back give "ab".
     */
    static String signText(SignBlockEntity sign) {
        var text = new StringBuilder();
        var front = sign.getFrontText();
        var back = sign.getBackText();
        for (int i = 0; i < 4; i++) text.append(front.getMessage(i, false).getString());
        for (int i = 0; i < 4; i++) text.append(back.getMessage(i, false).getString());
        return text.toString();
    }

    /**
     * Stays null until the first fillSign call looks it up.
     */
    private static Field signMessages;

    static boolean isSignEdit(Screen screen) {
        return screen instanceof AbstractSignEditScreen;
    }

    // The edit screen keeps its line buffer in a private String[] field, found once by type.
    static void fillSign(Screen screen, String[] lines) {
        if (signMessages == null) signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
        String[] messages = (String[]) Reflect.get(signMessages, screen);
        // Copies exactly four entries, so lines and the buffer must each hold at least four or
        // arraycopy throws IndexOutOfBoundsException; extra lines are ignored.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    static void look(Minecraft mc, float pitch) {
        // Needs a non-null player; pitch is the X rotation.
        mc.player.setXRot(pitch);
    }

    static void selectSign(Minecraft mc) {
        // Checks hotbar slots 0 to 8 without breaking, so the last oak-sign slot wins: signs in
        // slots 2 and 6 select 6.
        for (int i = 0; i < 9; i++) {
            if (mc.player.getInventory().getItem(i).is(Items.OAK_SIGN)) {
                mc.player.getInventory().setSelectedSlot(i);
            }
        }
    }

    static void avoidExactAngles(Minecraft mc) {
    }
}
