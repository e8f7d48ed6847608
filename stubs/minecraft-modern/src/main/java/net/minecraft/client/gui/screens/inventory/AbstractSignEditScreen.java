// Stand-in of Minecraft's sign edit screen base (1.17.1 to 1.21.8 group).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;

public class AbstractSignEditScreen extends Screen {

    private final String[] messages = new String[4];

    AbstractSignEditScreen() {
        super(null);
    }
}
