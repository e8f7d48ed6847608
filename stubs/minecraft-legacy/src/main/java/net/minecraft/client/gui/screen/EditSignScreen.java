// Stand-in of Minecraft's sign edit screen EditSignScreen (1.14.4 to 1.16.5; legacy group): the sign
// (found by type in 1.14.4 and 1.15.2, which edit it in place) and the edited lines (found by type in
// 1.16.1 and 1.16.5), which go into the sign when the screen closes.
package net.minecraft.client.gui.screen;

import net.minecraft.tileentity.SignTileEntity;
import net.minecraft.util.text.StringTextComponent;

public class EditSignScreen extends Screen {
    private final SignTileEntity sign;
    private final String[] lines = {"", "", "", ""};

    public EditSignScreen(SignTileEntity sign) {
        super(null);
        this.sign = sign;
    }

    /** Closing (1.16.1, 1.16.5): the lines edited here go into the sign; 1.14.4 and 1.15.2 leave them empty. */
    @Override
    public void func_231164_f_() {
        for (int i = 0; i < 4; i++) {
            if (!lines[i].isEmpty()) {
                sign.func_212365_a(i, new StringTextComponent(lines[i]));
            }
        }
    }
}
