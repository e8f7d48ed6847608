/*
 * Gathers the version-specific Minecraft client calls the adapter makes: version, window, screen
 * and chat access, key creation, reading and filling sign text, and simple player actions. The
 * only state is a lazily found, cached reflected field used by fillSign.
 */
package obvino.obvino_sign.neoforge.mc26_1_1;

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
 * Thin accessors for the Minecraft client API used by the adapter.
 */
final class Mc {
    private Mc() {}

    /**
     * Key of the sign renderer entry that SignRendererBase looks up and replaces in the
     * block-entity renderer map.
     */
    static final BlockEntityType<?> SIGN = BlockEntityType.SIGN;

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

    static void chat(Minecraft mc, String s) {
        mc.gui.getChat().addClientSystemMessage(Component.literal(s));
    }

    /**
     * Builds a keyboard-symbol binding in the misc category. Adapter passes key code 66 as the
     * default, and registerKey may later change it from the options file.
     */
    static KeyMapping newKey(String name, int key) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, key, KeyMapping.Category.MISC);
    }

    /**
     * Concatenates the four front lines and then the four back lines as plain strings, with no
     * separator. The result is the lookup key for MarumaSign.sign, so front "A" with every other
     * line empty and back "A" with every other line empty both give "A".
     */
    static String signText(SignBlockEntity sign) {
        StringBuilder sb = new StringBuilder();
        SignText front = sign.getFrontText();
        SignText back = sign.getBackText();
        for (int i = 0; i < 4; ++i) {
            sb.append(front.getMessage(i, false).getString());
        }
        for (int i = 0; i < 4; ++i) {
            sb.append(back.getMessage(i, false).getString());
        }
        return sb.toString();
    }

    static boolean isSignEdit(Screen screen) {
        return screen instanceof AbstractSignEditScreen;
    }

    /**
     * Found on the first fillSign call and reused afterwards.
     */
    private static Field signMessages;

    /**
     * Writes into the edit screen's own String[] in place, so no new array is handed to the
     * screen. Lines must hold at least four entries, and the screen array must too, or arraycopy
     * throws. Adapter closes the screen right after this call.
     */
    static void fillSign(Screen screen, String[] lines) {
        if (signMessages == null) {
            signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
        }
        String[] messages = (String[]) Reflect.get(signMessages, screen);
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    /**
     * Needs a non-null player; PlatformImpl checks for one before calling.
     */
    static void look(Minecraft mc, float pitch) {
        mc.player.setXRot(pitch);
    }

    /** Selects a hotbar slot holding an oak sign. */
    static void selectSign(Minecraft mc) {
        // Scans hotbar slots 0 to 8 without stopping at the first hit, so the last matching slot
        // is the one selected. If no slot holds an oak sign, the selection stays as it was.
        for (int i = 0; i < 9; ++i) {
            if (mc.player.getInventory().getItem(i).is(Items.OAK_SIGN)) {
                mc.player.getInventory().setSelectedSlot(i);
            }
        }
    }

    /** No-op on this version. */
    static void avoidExactAngles(Minecraft mc) {
    }
}
