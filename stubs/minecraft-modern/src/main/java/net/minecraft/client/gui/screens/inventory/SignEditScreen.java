// Stand-in of Minecraft's sign edit screen (1.17.1 to 1.21.8 group).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.level.block.entity.SignBlockEntity;

public class SignEditScreen extends AbstractSignEditScreen {

    public SignEditScreen(SignBlockEntity sign) {
        super(sign);
    }
}
