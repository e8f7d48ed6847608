/*
 * Thin static wrappers over vanilla client calls for the version, screens, chat, key mappings,
 * sign text and the player, so the adapter reaches the game through one class. fillSign looks up
 * its reflective field on first use and caches it.
 */
package obvino.obvino_sign.forge.mc26_2;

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
import net.minecraft.world.level.block.entity.SignText;

/** Wrappers around vanilla calls. */
final class Mc {
    private Mc() {}

    static final BlockEntityType<?> SIGN = BlockEntityTypes.SIGN;

    /**
     * Found on the first fillSign call and reused afterwards.
     */
    private static Field signMessages;

    static String version() {
        return SharedConstants.getCurrentVersion().name();
    }

    static Window window(Minecraft mc) {
        return mc.getWindow();
    }

    static Screen screen(Minecraft mc) {
        return mc.gui.screen();
    }
    static void setScreen(Minecraft mc, Screen s) {
        mc.gui.setScreen(s);
    }

    static Component text(String s) {
        return Component.literal(s);
    }
    static void chat(Minecraft mc, String s) {
        mc.gui.hud.getChat().addClientSystemMessage(Component.literal(s));
    }

    static KeyMapping newKey(String name, int keyCode) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, KeyMapping.Category.MISC);
    }

    /** Returns the text of both sides of the sign, front first. */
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

    /** Copies the first four lines into the sign-edit screen's message array. */
    static void fillSign(Screen screen, String[] lines) {
        if (signMessages == null) {
            signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
        }
        String[] messages = (String[]) Reflect.get(signMessages, screen);
        // Copies exactly four entries into the screen's own array, so a lines array shorter than
        // four throws IndexOutOfBoundsException and any entries past the fourth are ignored.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    static void look(Minecraft mc, float pitch) {
        // Requires mc.player to be non-null; the caller checks this.
        mc.player.setXRot(pitch);
    }

    static void selectSign(Minecraft mc) {
        // The loop has no break, so the last hotbar slot holding an oak sign wins: signs in slots
        // 2 and 6 select slot 6, and with no oak sign the selection stays as it was.
        for (int i = 0; i < 9; i++) {
            if (mc.player.getInventory().getItem(i).is(Items.OAK_SIGN)) {
                mc.player.getInventory().setSelectedSlot(i);
            }
        }
    }

    /** Intentionally empty on this version. */
    static void avoidExactAngles(Minecraft mc) {
    }
}
