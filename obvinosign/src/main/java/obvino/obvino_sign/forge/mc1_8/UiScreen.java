/*
 * Shows the core UI as a game screen, telling it when the screen opens and closes. Each frame it
 * lays the UI out to the window's pixel size, passes the mouse position with Y flipped to a
 * top-left origin, and draws the UI texture as one textured quad, scaled from window pixels to
 * this screen's units. Left-button, wheel and key events are forwarded in the same pixel space.
 */
package obvino.obvino_sign.forge.mc1_8;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.Key;
import obvino.obvino_sign.core.ui.UiRoot;

import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/**
 * Screen that shows the core UI: draws the UI texture in pixel space and forwards mouse and
 * keyboard input to it.
 */
final class UiScreen extends GuiScreen {

    private final UiRoot ui = MarumaSign.ui();

    UiScreen() {
        ui.opened();
    }

    @Override
    public void func_73866_w_() {
        // Key repeat stays on only while the screen is open and is turned off again on close.
        Keyboard.enableRepeatEvents(true);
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

    /** GL window coordinates have the origin at the bottom-left - flip Y to pixel-space top-left. */
    private int pixelY(int y) {
        return field_146297_k.field_71440_d - y - 1;
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        // Layout runs every frame as well as on init, so a window resize is picked up before
        // drawing.
        ui.layout(field_146297_k.field_71443_c, field_146297_k.field_71440_d);
        ui.mouseMoved(Mouse.getX(), pixelY(Mouse.getY()));
        Object tex = ui.texture();
        if (tex == null) return;

        // The UI texture must be a PlatformImpl.Texture; any other object fails this cast.
        this.field_146297_k.func_110434_K().func_110577_a(((PlatformImpl.Texture) tex).location);
        float x0 = ui.originX(), y0 = ui.originY();
        float x1 = x0 + ui.pixelWidth(), y1 = y0 + ui.pixelHeight();

        // The pushed attribute bits cover lighting, alpha test, blend and color, so the game's
        // state is restored after the quad.
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_LIGHTING_BIT | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT);
        GL11.glPushMatrix();
        // The factor maps window pixels onto this screen's width; for example, a width of 427 over
        // a window 854 pixels wide gives 0.5.
        float s = (float) field_146294_l / (float) field_146297_k.field_71443_c;
        GL11.glScalef(s, s, 1f);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1, 1, 1, 1);
        GL11.glBegin(GL11.GL_QUADS);
        // The top edge y0 gets v=0 and the bottom edge y1 gets v=1, so the texture is drawn
        // upright in pixel space.
        GL11.glTexCoord2f(0, 1); GL11.glVertex3f(x0, y1, 0);
        GL11.glTexCoord2f(1, 1); GL11.glVertex3f(x1, y1, 0);
        GL11.glTexCoord2f(1, 0); GL11.glVertex3f(x1, y0, 0);
        GL11.glTexCoord2f(0, 0); GL11.glVertex3f(x0, y0, 0);
        GL11.glEnd();
        GL11.glPopMatrix();
        GL11.glPopAttrib();
    }

    @Override
    public void func_146274_d() {
        // Event coordinates go through the same Y flip as the per-frame mouse position.
        int x = Mouse.getEventX(), y = pixelY(Mouse.getEventY());
        // Only button 0 is forwarded, while the wheel is forwarded whatever the button.
        if (Mouse.getEventButton() == 0) {
            if (Mouse.getEventButtonState()) ui.mousePressed(x, y);
            else ui.mouseReleased(x, y);
        }
        int scroll = Mouse.getEventDWheel();
        if (scroll != 0) ui.mouseScrolled(x, y, scroll);
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        boolean ctrl = func_146271_m();
        // A key with no mapping comes back as 0 and sends no keyPressed.
        int code = Key.fromLwjgl2(keyCode);
        if (code != 0) ui.keyPressed(code, Key.modifiers(func_146272_n(), ctrl));
        // With Ctrl held no character is typed, and control characters below 32 and DEL are
        // dropped, so shortcuts insert no text.
        if (!ctrl && typedChar >= 32 && typedChar != 127) ui.charTyped(typedChar);
    }
}
