// Stand-in of Minecraft's sign edit screen GuiEditSign (1.7.10 to 1.12.2; legacy group): it edits
// the sign's own lines, so the sign keeps them when the screen closes.
package net.minecraft.client.gui.inventory;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.tileentity.TileEntitySign;

public class GuiEditSign extends GuiScreen {
    private final TileEntitySign sign;

    public GuiEditSign(TileEntitySign sign) {
        this.sign = sign;
    }
}
