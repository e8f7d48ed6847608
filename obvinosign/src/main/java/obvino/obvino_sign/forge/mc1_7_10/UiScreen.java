/*
 * Hosts the core UiRoot as a game screen. It relays layout, mouse and keyboard input to the UiRoot
 * and draws the texture it returns as one quad each frame. ui is fetched and told opened() when
 * the screen is built. func_146281_b turns key repeat off and reports closed(). Coordinates given
 * to ui are window pixels with the origin at the top left.
 */
package obvino.obvino_sign.forge.mc1_7_10;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.Key;
import obvino.obvino_sign.core.ui.UiRoot;

import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/** アクティブな {@link UiRoot} への 1 Screen のブリッジ。 */
final class UiScreen extends GuiScreen {

    /**
     * Taken per screen; PlatformImpl.openUi builds a new UiScreen each time it runs.
     */
    private final UiRoot ui = MarumaSign.ui();

    UiScreen() {
        ui.opened();
    }

    @Override
    public void func_73866_w_() {
        Keyboard.enableRepeatEvents(true);
        // Laid out with field_146297_k.field_71443_c and field_71440_d, the same sizes used for
        // the window-pixel canvas when drawing.
        ui.layout(field_146297_k.field_71443_c, field_146297_k.field_71440_d);
    }

    @Override
    public void func_146281_b() {
        Keyboard.enableRepeatEvents(false);
        ui.closed();
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }

    // LWJGL reports mouse Y from the bottom edge; flip it to top-down pixels.
    private int pixelY(int y) {
        // For example, with height 480 an LWJGL y of 0 (the bottom row) becomes 479.
        return field_146297_k.field_71440_d - y - 1;
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        // Layout also runs each frame, so size changes between frames reach ui before it handles
        // the mouse.
        ui.layout(field_146297_k.field_71443_c, field_146297_k.field_71440_d);
        ui.mouseMoved(Mouse.getX(), pixelY(Mouse.getY()));
        Object texture = ui.texture();
        // With no texture, nothing is drawn this frame.
        if (texture == null) return;
        field_146297_k.func_110434_K().func_110577_a(((PlatformImpl.Texture) texture).location);
        float x0 = ui.originX();
        float y0 = ui.originY();
        float x1 = x0 + ui.pixelWidth();
        float y1 = y0 + ui.pixelHeight();
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_LIGHTING_BIT | GL11.GL_ENABLE_BIT
                | GL11.GL_COLOR_BUFFER_BIT);
        GL11.glPushMatrix();
        // The canvas is laid out in window pixels; scale it down to GUI coordinates.
        float unscale = (float) field_146294_l / field_146297_k.field_71443_c;
        GL11.glScalef(unscale, unscale, 1.0f);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        GL11.glBegin(GL11.GL_QUADS);
        // Texture v = 0 is placed at y0, the top edge, so the image stays upright in Y-down GUI
        // space.
        GL11.glTexCoord2f(0.0f, 1.0f);
        GL11.glVertex3f(x0, y1, 0.0f);
        GL11.glTexCoord2f(1.0f, 1.0f);
        GL11.glVertex3f(x1, y1, 0.0f);
        GL11.glTexCoord2f(1.0f, 0.0f);
        GL11.glVertex3f(x1, y0, 0.0f);
        GL11.glTexCoord2f(0.0f, 0.0f);
        GL11.glVertex3f(x0, y0, 0.0f);
        GL11.glEnd();
        GL11.glPopMatrix();
        GL11.glPopAttrib();
    }

    @Override
    public void func_146274_d() {
        int mx = Mouse.getEventX();
        int my = pixelY(Mouse.getEventY());
        // Only button 0 reaches ui as a press or release. Other buttons are ignored, though the
        // wheel check below still runs for their events.
        if (Mouse.getEventButton() == 0) {
            if (Mouse.getEventButtonState()) ui.mousePressed(mx, my);
            else ui.mouseReleased(mx, my);
        }
        int wheel = Mouse.getEventDWheel();
        // The wheel delta is passed through unscaled, and zero deltas are skipped.
        if (wheel != 0) ui.mouseScrolled(mx, my, wheel);
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        // Holding control stops typed characters, so a shortcut such as Ctrl+C reaches ui only as
        // keyPressed.
        boolean ctrl = func_146271_m();
        int key = Key.fromLwjgl2(keyCode);
        // A result of 0 means the key has no mapping. Such keys skip keyPressed but may still type
        // a character.
        if (key != 0) {
            ui.keyPressed(key, Key.modifiers(func_146272_n(), ctrl));
        }
        // Control characters below 32 and DEL (127) are never typed.
        if (!ctrl && typedChar >= 32 && typedChar != 127) {
            ui.charTyped(typedChar);
        }
    }
}
