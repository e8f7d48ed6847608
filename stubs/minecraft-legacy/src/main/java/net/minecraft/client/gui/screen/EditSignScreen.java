// Stand-in of Minecraft's sign edit screen EditSignScreen (1.14.4 to 1.16.5; legacy group): the sign
// (found by type in 1.14.4 and 1.15.2) and the edited lines (found by type in 1.16.1 and 1.16.5).
package net.minecraft.client.gui.screen;

import net.minecraft.tileentity.SignTileEntity;

public class EditSignScreen extends Screen {
    private SignTileEntity sign;
    private final String[] lines = {"", "", "", ""};

    private EditSignScreen() {
        super(null);
    }
}
