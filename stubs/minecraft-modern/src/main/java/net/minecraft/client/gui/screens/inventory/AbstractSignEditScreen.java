// Stand-in of Minecraft's sign edit screen base (1.17.1 to 1.21.8 group): on close the sign keeps the
// four lines as its front text.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;

public class AbstractSignEditScreen extends Screen {

    private final String[] messages = new String[4];
    private final SignBlockEntity sign;

    AbstractSignEditScreen(SignBlockEntity sign) {
        super(null);
        this.sign = sign;
        for (int i = 0; i < 4; i++) {
            messages[i] = sign.getFrontText().getMessage(i, false).getString();
        }
    }

    @Override
    public void removed() {
        // Nothing edits these lines here; the game sends the edited lines to the server on close.
        Component[] lines = new Component[4];
        for (int i = 0; i < 4; i++) {
            lines[i] = Component.literal(messages[i]);
        }
        sign.setText(new SignText(lines), true);
    }
}
