// Stand-in of Minecraft's screen base class GuiScreen (1.7.10 to 1.12.2; legacy group): the hooks
// the adapters override, the static key and clipboard helpers, and the set-up the host example runs.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.RenderItem;

public class GuiScreen {
    /** The item renderer of every screen (1.7.10). */
    protected static RenderItem field_146296_j = new RenderItem();
    private static String clipboard = "";

    public Minecraft field_146297_k;
    /** Width in GUI units. */
    public int field_146294_l;

    /** Binds the screen to the client and size, then runs func_73866_w_. */
    public void func_146280_a(Minecraft mc, int width, int height) {
        field_146297_k = mc;
        field_146294_l = width;
        func_73866_w_();
    }

    /** Set-up when the screen opens. */
    public void func_73866_w_() {
    }

    /** Called when the screen closes. */
    public void func_146281_b() {
    }

    /** Whether the game pauses under this screen. */
    public boolean func_73868_f() {
        // False here, where Minecraft's default is true.
        return false;
    }

    /** Draws a frame. */
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
    }

    /** Handles a mouse event. */
    public void func_146274_d() {
    }

    /** Handles a typed key. */
    protected void func_73869_a(char typedChar, int keyCode) {
    }

    /** Whether Ctrl is held. */
    public static boolean func_146271_m() {
        // Always false here, where Minecraft reads the keyboard; Shift likewise.
        return false;
    }

    /** Whether Shift is held. */
    public static boolean func_146272_n() {
        return false;
    }

    public static String func_146277_j() {
        // A static field, not the system clipboard.
        return clipboard;
    }

    public static void func_146275_d(String text) {
        clipboard = text;
    }
}
