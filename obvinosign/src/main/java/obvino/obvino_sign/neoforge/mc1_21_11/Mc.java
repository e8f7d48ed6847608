/*
 * Gathers the game calls the adapter needs, each one wrapping one or two vanilla methods or
 * fields. The sign-edit screen's line array is reached by reflection, and its field is cached
 * after first use.
 */
package obvino.obvino_sign.neoforge.mc1_21_11;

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
 * The version-specific Minecraft calls used by the adapter.
 */
final class Mc {

    static final BlockEntityType<?> SIGN = BlockEntityType.SIGN;

    /**
     * Found on the first call to fillSign as the String[] field of AbstractSignEditScreen, then
     * reused.
     */
    private static Field signMessages;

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
        mc.gui.getChat().addMessage(Component.literal(message));
    }

    static KeyMapping newKey(String name, int keyCode) {
        // Bound as a keyboard key code in the misc category.
        return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, KeyMapping.Category.MISC);
    }

    static String signText(SignBlockEntity sign) {
        StringBuilder text = new StringBuilder();
        SignText front = sign.getFrontText();
        SignText back = sign.getBackText();
        // Joins the four front lines and then the four back lines, unfiltered and with no
        // separator, so front lines "ab" and "c" with the rest empty give "abc".
        for (int i = 0; i < 4; i++) text.append(front.getMessage(i, false).getString());
        for (int i = 0; i < 4; i++) text.append(back.getMessage(i, false).getString());
        return text.toString();
    }

    static boolean isSignEdit(Screen screen) {
        return screen instanceof AbstractSignEditScreen;
    }

    static void fillSign(Screen screen, String[] lines) {
        if (signMessages == null) {
            signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
        }
        String[] messages = (String[]) Reflect.get(signMessages, screen);
        // Copies exactly four entries, so lines must hold at least four; any later entries are
        // ignored.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    static void look(Minecraft mc, float pitch) {
        mc.player.setXRot(pitch);
    }

    /** Selects a hotbar slot holding an oak sign. */
    static void selectSign(Minecraft mc) {
        // The loop does not stop at the first match, so the last oak-sign slot from 0 to 8 wins:
        // signs in slots 2 and 6 select slot 6. With no oak sign, the selection stays unchanged.
        for (int slot = 0; slot < 9; slot++) {
            if (mc.player.getInventory().getItem(slot).is(Items.OAK_SIGN)) {
                mc.player.getInventory().setSelectedSlot(slot);
            }
        }
    }

    /** Nothing to do on this version. */
    static void avoidExactAngles(Minecraft mc) {}
}
