/*
 * Provides thin static wrappers over Minecraft client calls for this game version, so the adapter
 * code calls one set of helpers. Most methods forward directly. fillSign instead writes into the
 * sign editor's line array through a reflected field, which is cached after its first lookup.
 */
package obvino.obvino_sign.neoforge.mc26_1;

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

/** Minecraft API access for this version. */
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

    static Component text(String value) {
        return Component.literal(value);
    }

    static void chat(Minecraft mc, String message) {
        mc.gui.getChat().addClientSystemMessage(Component.literal(message));
    }

    static KeyMapping newKey(String name, int key) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, key, KeyMapping.Category.MISC);
    }

    /**
     * Concatenates the four front lines, then the four back lines, with no separator, using the
     * unfiltered messages (false).
     */
    static String signText(SignBlockEntity sign) {
        StringBuilder builder = new StringBuilder();
        SignText front = sign.getFrontText();
        SignText back = sign.getBackText();
        for (int i = 0; i < 4; i++) {
            builder.append(front.getMessage(i, false).getString());
        }
        for (int i = 0; i < 4; i++) {
            builder.append(back.getMessage(i, false).getString());
        }
        return builder.toString();
    }

    static boolean isSignEdit(Screen screen) {
        return screen instanceof AbstractSignEditScreen;
    }

    private static Field signMessages;

    static void fillSign(Screen screen, String[] lines) {
        // The field is looked up once, by its String[] type, and kept in a static.
        if (signMessages == null) {
            signMessages = Reflect
                    .fieldOfType(AbstractSignEditScreen.class, String[].class);
        }
        String[] messages = (String[]) Reflect.get(signMessages, screen);
        // Exactly four entries are copied, so lines must hold at least four and the editor array
        // must have room for four.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    static void look(Minecraft mc, float pitch) {
        mc.player.setXRot(pitch);
    }

    static void selectSign(Minecraft mc) {
        // Scans the nine hotbar slots without stopping at a match, so with several oak signs the
        // last matching slot ends up selected.
        for (int slot = 0; slot < 9; slot++) {
            if (mc.player.getInventory().getItem(slot).is(Items.OAK_SIGN)) {
                mc.player.getInventory().setSelectedSlot(slot);
            }
        }
    }

    /** No-op on this version. */
    static void avoidExactAngles(Minecraft mc) {}
}
