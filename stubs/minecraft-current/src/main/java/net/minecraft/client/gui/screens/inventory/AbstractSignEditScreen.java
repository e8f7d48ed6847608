// Stand-in of Minecraft's sign edit screen (1.21.10 to 26.3 group): on close the sign keeps the four lines as front text.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;

public abstract class AbstractSignEditScreen extends Screen {
    private final String[] messages = new String[4];
    private final SignBlockEntity sign;

    protected AbstractSignEditScreen(SignBlockEntity sign) {
        super(Component.literal("Edit Sign Message"));
        this.sign = sign;
        for (int i = 0; i < 4; i++) {
            messages[i] = sign.getFrontText().getMessage(i, false).getString();
        }
    }

    @Override
    public void removed() {
        Component[] lines = new Component[4];
        for (int i = 0; i < 4; i++) {
            lines[i] = Component.literal(messages[i]);
        }
        // The lines are set straight on the sign here, always as front text, while the game sends
        // them to the server in a sign update packet.
        sign.setText(new SignText(lines), true);
    }
}
