/*
 * Shows the shared core UI as a screen. It lays the UI out to the window size, draws the UI
 * texture as one quad, and forwards mouse and key events in window pixels with a top-left origin.
 * The UI is told it opened when the screen is built and closed when func_146281_b runs.
 */
package obvino.obvino_sign.forge.mc1_10_2;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.Key;
import obvino.obvino_sign.core.ui.UiRoot;

import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/** Draws the shared core UI texture as a screen and forwards input to it. */
final class UiScreen extends GuiScreen {
    private final UiRoot ui = MarumaSign.ui();

    UiScreen() {
        ui.opened();
    }

    @Override public void func_73866_w_() {
        // Key repeat is on only while this screen is open.
        Keyboard.enableRepeatEvents(true);
        ui.layout(field_146297_k.field_71443_c, field_146297_k.field_71440_d);
    }

    @Override public void func_146281_b() {
        Keyboard.enableRepeatEvents(false);
        ui.closed();
    }

    @Override public boolean func_73868_f() {
        return false;
    }

    /** Turns LWJGL's bottom-left Y origin into a top-left one. */
    private int pixelY(int y) {
        // For a window 480 pixels high, LWJGL row 0 becomes 479 and row 479 becomes 0.
        return field_146297_k.field_71440_d - y - 1;
    }

    @Override public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        // Layout is repeated every frame so a resized window is picked up. The mouse position is
        // read from LWJGL in window pixels, not taken from the mouseX and mouseY arguments.
        ui.layout(field_146297_k.field_71443_c, field_146297_k.field_71440_d);
        ui.mouseMoved(Mouse.getX(), pixelY(Mouse.getY()));
        Object texture = ui.texture();
        if (texture == null) return;
        field_146297_k.func_110434_K().func_110577_a(((PlatformImpl.Texture) texture).location);
        float x0 = ui.originX(), y0 = ui.originY();
        float x1 = x0 + ui.pixelWidth(), y1 = y0 + ui.pixelHeight();
        GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT | GL11.GL_LIGHTING_BIT | GL11.GL_CURRENT_BIT);
        GL11.glPushMatrix();
        // Scales by the ratio of field_146294_l to field_71443_c, such as 427 / 854 = 0.5, so the
        // origin and size given in window pixels land where the screen draws.
        float unscale = (float) field_146294_l / field_146297_k.field_71443_c;
        GL11.glScalef(unscale, unscale, 1.0f);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1, 1, 1, 1);
        GL11.glBegin(GL11.GL_QUADS);
        // Texture row v = 0 sits at y0, so the top of the UI image is drawn at the top of the
        // quad.
        GL11.glTexCoord2f(0, 1); GL11.glVertex3f(x0, y1, 0);
        GL11.glTexCoord2f(1, 1); GL11.glVertex3f(x1, y1, 0);
        GL11.glTexCoord2f(1, 0); GL11.glVertex3f(x1, y0, 0);
        GL11.glTexCoord2f(0, 0); GL11.glVertex3f(x0, y0, 0);
        GL11.glEnd();
        GL11.glPopMatrix();
        GL11.glPopAttrib();
    }

    @Override public void func_146274_d() {
        int x = Mouse.getEventX();
        int y = pixelY(Mouse.getEventY());
        // Only the first mouse button reaches the UI, and the wheel delta is passed on as LWJGL
        // reports it.
        if (Mouse.getEventButton() == 0) {
            if (Mouse.getEventButtonState()) ui.mousePressed(x, y);
            else ui.mouseReleased(x, y);
        }
        int wheel = Mouse.getEventDWheel();
        if (wheel != 0) ui.mouseScrolled(x, y, wheel);
    }

    @Override protected void func_73869_a(char typedChar, int keyCode) {
        boolean ctrl = func_146271_m();
        int key = Key.fromLwjgl2(keyCode);
        // Keys that Key.fromLwjgl2 maps to 0 are not forwarded. Characters are dropped while ctrl
        // is held or when they are below 32 or equal to 127, so shortcuts and control codes do not
        // also insert text.
        if (key != 0) ui.keyPressed(key, Key.modifiers(func_146272_n(), ctrl));
        if (!ctrl && typedChar >= 32 && typedChar != 127) {
            ui.charTyped((char) typedChar);
        }
    }
}
