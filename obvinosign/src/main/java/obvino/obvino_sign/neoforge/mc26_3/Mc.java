/*
 * Collects the client calls this adapter needs behind small static helpers, so the rest of the
 * package reaches screens, chat, key bindings, sign text and the player's view and hotbar in one
 * place. Most helpers forward a single call. fillSign keeps a reflective field in static state
 * once it has found it, and the player helpers expect a non-null player.
 */
package obvino.obvino_sign.neoforge.mc26_3;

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
import net.minecraft.world.level.block.entity.SignTextSlot;

/** Thin wrappers over the client API used by this adapter. */
final class Mc {
    private Mc() {
    }

    /**
     * The sign block entity type, kept as a constant for callers in this package.
     */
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

    static Component text(String s) {
        return Component.literal(s);
    }

    static void chat(Minecraft mc, String message) {
        mc.gui.hud.getChat().addClientSystemMessage(Component.literal(message));
    }

    /**
     * Builds a keyboard binding in the misc category; Adapter then adds the result to the options
     * key list itself.
     */
    static KeyMapping newKey(String name, int keyCode) {
        return new KeyMapping(name, InputConstants.Type.KEYBOARD, keyCode,
                KeyMapping.Category.MISC);
    }

    /** All rows of a sign as plain text. */
    static String signText(SignBlockEntity sign) {
        // Appends the rows of every slot in enum order with no separator, so the row boundaries
        // are lost in the result.
        var text = new StringBuilder();
        for (var slot : SignTextSlot.values()) {
            for (var message : sign.getText(slot).getMessages(false)) {
                text.append(message.getString());
            }
        }
        return text.toString();
    }

    static boolean isSignEdit(Screen screen) {
        return screen instanceof AbstractSignEditScreen;
    }

    private static Field signMessages;

    /** Fills the open sign edit screen with the four given rows. */
    static void fillSign(Screen screen, String[] rows) {
        if (signMessages == null) {
            // The field is looked up on first use and reused after that.
            signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
        }
        // The first String[] field of the edit screen holds its rows.
        var array = (String[]) Reflect.get(signMessages, screen);
        // Copies exactly four rows, so both rows and the screen's array must hold at least four
        // entries or arraycopy throws.
        System.arraycopy(rows, 0, array, 0, 4);
    }

    static void look(Minecraft mc, float pitch) {
        mc.player.setXRot(pitch);
    }

    /** Selects the last hotbar slot holding an oak sign. */
    static void selectSign(Minecraft mc) {
        // Scans hotbar slots 0 to 8 and selects each match in turn, so with oak signs in slots 2
        // and 7 slot 7 ends up selected; with none the selection is unchanged.
        for (int i = 0; i < 9; i++) {
            if (mc.player.getInventory().getItem(i).is(Items.OAK_SIGN)) {
                mc.player.getInventory().setSelectedSlot(i);
            }
        }
    }

    /** Nothing to adjust on this version. */
    static void avoidExactAngles(Minecraft mc) {
    }
}
