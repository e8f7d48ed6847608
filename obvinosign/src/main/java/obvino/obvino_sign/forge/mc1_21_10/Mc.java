/*
 * Gives the rest of this package one place to read the game version, current screen and sign text,
 * and to change the screen, post chat lines, build key bindings, set the player's pitch and pick a
 * hotbar slot. The only state is the cached reflective field that fillSign finds on its first call
 * and reuses after that.
 */
package obvino.obvino_sign.forge.mc1_21_10;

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

/** Thin wrappers over the game calls this module needs. */
final class Mc {
    /**
     * Key under which SignRendererBase looks up and replaces the sign renderer in the dispatcher's
     * renderer map.
     */
    static final BlockEntityType<?> SIGN = BlockEntityType.SIGN;

    /**
     * Stays null until the first fillSign call, then is reused; it is static and unsynchronized,
     * and fillSign runs from Adapter.tick on the client thread.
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
        return mc.screen;
    }

    static void setScreen(Minecraft mc, Screen screen) {
        mc.setScreen(screen);
    }

    static Component text(String text) {
        return Component.literal(text);
    }

    static void chat(Minecraft mc, String message) {
        mc.gui.getChat().addMessage(Component.literal(message));
    }

    static KeyMapping newKey(String name, int keyCode) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, KeyMapping.Category.MISC);
    }

    /**
     * Joins the four front lines and then the four back lines with no separator, so a front of
     * "ab","","","" gives the same "ab" as "a","b","","". The result is the key passed to
     * MarumaSign.sign by both extractRenderState and shouldRender.
     */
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

    /**
     * Fills a sign edit screen's four lines directly, through its {@code String[]} field found by
     * type.
     */
    static void fillSign(Screen screen, String[] lines) {
        if (signMessages == null) {
            signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
        }
        String[] messages = (String[]) Reflect.get(signMessages, screen);
        // Copies exactly four entries, so both lines and the screen's array must hold at least
        // four elements, or arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    /**
     * Needs a non-null player; PlatformImpl.selfTestLook checks for one before calling.
     */
    static void look(Minecraft mc, float pitch) {
        mc.player.setXRot(pitch);
    }

    /** Selects the hotbar slot holding an oak sign; with several, the last one wins. */
    static void selectSign(Minecraft mc) {
        // If no hotbar slot holds an oak sign, the selected slot stays as it was.
        for (int slot = 0; slot < 9; slot++) {
            if (mc.player.getInventory().getItem(slot).is(Items.OAK_SIGN)) {
                mc.player.getInventory().setSelectedSlot(slot);
            }
        }
    }

    static void avoidExactAngles(Minecraft mc) {
        // Nothing to adjust on this build.
    }
}
