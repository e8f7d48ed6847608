/*
 * Hosts the shared UiRoot as a game screen. It lays the UI out to the window's pixel size, draws
 * the UI's texture as one quad, and forwards mouse and keyboard input in window pixels with row 0
 * at the top. The constructor calls ui.opened() and func_146281_b calls ui.closed(), so the two
 * calls bracket the screen's lifetime. Key repeat is turned on in func_73866_w_ and off again in
 * func_146281_b.
 */
package obvino.obvino_sign.forge.mc1_9;

import static org.lwjgl.opengl.GL11.*;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.Key;
import obvino.obvino_sign.core.ui.UiRoot;

import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

final class UiScreen extends GuiScreen {
    private final UiRoot ui = MarumaSign.ui();

    UiScreen() { ui.opened(); }

    @Override public void func_73866_w_() {
        Keyboard.enableRepeatEvents(true);
        ui.layout(field_146297_k.field_71443_c, field_146297_k.field_71440_d);
    }

    @Override public void func_146281_b() {
        Keyboard.enableRepeatEvents(false);
        ui.closed();
    }

    @Override public boolean func_73868_f() { return false; }

    /**
     * LWJGL mouse Y counts up from the bottom; this flips it so row 0 is the top. For example,
     * with field_71440_d at 480, a Y of 0 becomes 479.
     */
    private int pixelY(int y) { return field_146297_k.field_71440_d - y - 1; }

    @Override public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        // Layout and the hover position are refreshed before every draw, not only at init.
        ui.layout(field_146297_k.field_71443_c, field_146297_k.field_71440_d);
        ui.mouseMoved(Mouse.getX(), pixelY(Mouse.getY()));
        Object texture = ui.texture();
        // Until the UI has a texture, nothing is drawn in this frame.
        if (texture == null) {
            return;
        }
        field_146297_k.func_110434_K().func_110577_a(((PlatformImpl.Texture) texture).location);
        float x0 = ui.originX(), y0 = ui.originY();
        float x1 = x0 + ui.pixelWidth(), y1 = y0 + ui.pixelHeight();
        glPushAttrib(GL_COLOR_BUFFER_BIT | GL_ENABLE_BIT | GL_LIGHTING_BIT | GL_CURRENT_BIT);
        glPushMatrix();
        // Converts the UI's pixel coordinates into this screen's units. For example,
        // field_146294_l 427 over field_71443_c 854 scales by 0.5.
        float unscale = (float) field_146294_l / field_146297_k.field_71443_c;
        glScalef(unscale, unscale, 1f);
        glDisable(GL_LIGHTING);
        glDisable(GL_ALPHA_TEST);
        glEnable(GL_BLEND);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        glColor4f(1f, 1f, 1f, 1f);
        glBegin(GL_QUADS);
        // V 1 is paired with y1 and V 0 with y0, so the texture's first row appears at y0.
        glTexCoord2f(0f, 1f); glVertex3f(x0, y1, 0f);
        glTexCoord2f(1f, 1f); glVertex3f(x1, y1, 0f);
        glTexCoord2f(1f, 0f); glVertex3f(x1, y0, 0f);
        glTexCoord2f(0f, 0f); glVertex3f(x0, y0, 0f);
        glEnd();
        glPopMatrix();
        glPopAttrib();
    }

    @Override public void func_146274_d() {
        int x = Mouse.getEventX(), y = pixelY(Mouse.getEventY());
        // Only presses and releases of button 0 are forwarded. The wheel is checked separately,
        // because the same event may carry a scroll.
        if (Mouse.getEventButton() == 0) {
            if (Mouse.getEventButtonState()) {
                ui.mousePressed(x, y);
            } else {
                ui.mouseReleased(x, y);
            }
        }
        int wheel = Mouse.getEventDWheel();
        if (wheel != 0) {
            ui.mouseScrolled(x, y, wheel);
        }
    }

    @Override protected void func_73869_a(char typedChar, int keyCode) {
        // Key codes that Key.fromLwjgl2 maps to 0 are not sent as key presses. Characters are sent
        // separately unless ctrl is held, and control characters below space and 127 are excluded.
        boolean ctrl = func_146271_m();
        int key = Key.fromLwjgl2(keyCode);
        if (key != 0) {
            ui.keyPressed(key, Key.modifiers(func_146272_n(), ctrl));
        }
        if (!ctrl && typedChar >= ' ' && typedChar != 127) {
            ui.charTyped(typedChar);
        }
    }
}
