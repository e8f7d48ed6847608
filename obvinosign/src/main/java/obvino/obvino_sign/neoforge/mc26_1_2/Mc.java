/*
 * Collects the calls to Minecraft's client API for this game version, so callers use one set of
 * static helpers. It covers version and window queries, screen changes, chat, camera pitch, key
 * creation, reading sign text, and filling the open sign editor through reflection.
 */
package obvino.obvino_sign.neoforge.mc26_1_2;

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
 * Minecraft type references of this version, isolated in one file.
 */
final class Mc {

    /**
     * The block-entity type for signs in this version.
     */
    static final BlockEntityType<?> SIGN = BlockEntityType.SIGN;

    private Mc() {
    }

    /**
     * The running game's version name, taken from SharedConstants.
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

    /**
     * Wraps the string as a literal component, so it is shown as-is with no translation lookup.
     */
    static Component text(String text) {
        return Component.literal(text);
    }

    /**
     * The message is only added to the local chat display; nothing is sent to the server.
     */
    static void chat(Minecraft mc, String message) {
        mc.gui.getChat().addClientSystemMessage(Component.literal(message));
    }

    /**
     * Requires mc.player to be non-null; callers check this first.
     */
    static void look(Minecraft mc, float pitch) {
        mc.player.setXRot(pitch);
    }

    /** Nothing to adjust on this version. */
    static void avoidExactAngles(Minecraft mc) {
    }

    static KeyMapping newKey(String name, int code) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, code, KeyMapping.Category.MISC);
    }

    /** The sign's front lines followed by its back lines, concatenated. */
    static String signText(SignBlockEntity sign) {
        StringBuilder text = new StringBuilder();
        SignText front = sign.getFrontText();
        SignText back = sign.getBackText();
        for (int row = 0; row < 4; row++) {
            text.append(front.getMessage(row, false).getString());
        }
        for (int row = 0; row < 4; row++) {
            text.append(back.getMessage(row, false).getString());
        }
        return text.toString();
    }

    /**
     * Matches any sign edit screen, since they all extend AbstractSignEditScreen.
     */
    static boolean isSignEdit(Screen screen) {
        return screen instanceof AbstractSignEditScreen;
    }

    /**
     * Cached after the first fillSign call; it is the first String[] field found on
     * AbstractSignEditScreen.
     */
    private static Field signMessages;

    /**
     * Copies the first four lines into the open sign editor's message array.
     */
    static void fillSign(Screen screen, String[] lines) {
        // The field is looked up once, by type rather than by name.
        if (signMessages == null) {
            signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class,
                    String[].class);
        }
        String[] messages = (String[]) Reflect.get(signMessages, screen);
        // Overwrites the editor's own array in place and copies exactly four entries, so lines
        // must have at least four elements.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    /** Selects an oak sign in the hotbar, if there is one. */
    static void selectSign(Minecraft mc) {
        // Checks all nine hotbar slots without stopping early, so the last slot holding an oak
        // sign ends up selected. With no oak sign, the selection is unchanged.
        for (int slot = 0; slot < 9; slot++) {
            if (mc.player.getInventory().getItem(slot).is(Items.OAK_SIGN)) {
                mc.player.getInventory().setSelectedSlot(slot);
            }
        }
    }
}
