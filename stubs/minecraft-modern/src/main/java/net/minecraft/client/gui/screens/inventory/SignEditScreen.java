// Stand-in of Minecraft's sign edit screen (1.17.1 to 1.21.8 group).
package net.minecraft.client.gui.screens.inventory;

public class SignEditScreen extends AbstractSignEditScreen {

    private SignEditScreen() {
    }
}
