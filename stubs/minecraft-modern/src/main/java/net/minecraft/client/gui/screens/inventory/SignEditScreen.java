// Stand-in of Minecraft's sign edit screen (1.17.1 to 1.21.8 group).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;

public class SignEditScreen extends AbstractSignEditScreen {

    public SignEditScreen(Component title) {
        super(title);
    }
}
