/*
 * Hosts the shared UiRoot as a game screen. It forwards mouse, wheel and key input to the UI in
 * top-left pixel coordinates and draws the UI texture as one blended quad. The UI gets opened()
 * when the screen is constructed and closed() when the screen is removed. The UI is laid out again
 * on init and on every frame, so a window resize reaches it before the next draw. Nothing is drawn
 * while ui.texture() is null.
 */
package obvino.obvino_sign.forge.mc1_11;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.Key;
import obvino.obvino_sign.core.ui.UiRoot;

import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

final class UiScreen extends GuiScreen {

    private final UiRoot ui = MarumaSign.ui();

    UiScreen() {
        ui.opened();
    }

    @Override
    public void func_73866_w_() {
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

    /** Converts LWJGL2's bottom-left origin into the top-left UI coordinates. */
    private int pixelY(int bottomY) {
        // For example, with a window height of 480, a bottom-edge Y of 0 maps to 479, and 479 maps
        // to 0.
        return field_146297_k.field_71440_d - bottomY - 1;
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        ui.layout(field_146297_k.field_71443_c, field_146297_k.field_71440_d);
        ui.mouseMoved(Mouse.getX(), pixelY(Mouse.getY()));

        Object handle = ui.texture();
        if (handle == null) {
            return;
        }

        // The handle is cast to PlatformImpl.Texture, so it must be a handle that
        // PlatformImpl.createTexture returned.
        field_146297_k.func_110434_K().func_110577_a(((PlatformImpl.Texture) handle).location);
        float x0 = ui.originX();
        float y0 = ui.originY();
        float x1 = x0 + ui.pixelWidth();
        float y1 = y0 + ui.pixelHeight();

        GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_CURRENT_BIT | GL11.GL_ENABLE_BIT | GL11.GL_LIGHTING_BIT);
        GL11.glPushMatrix();
        // The ratio is field_146294_l divided by the width passed to ui.layout; the UI's pixel
        // coordinates are scaled by it before the quad is drawn.
        float scaleFactor = (float) field_146294_l / (float) field_146297_k.field_71443_c;
        GL11.glScalef(scaleFactor, scaleFactor, 1.0F);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glTexCoord2f(0.0F, 1.0F);
        GL11.glVertex3f(x0, y1, 0.0F);
        GL11.glTexCoord2f(1.0F, 1.0F);
        GL11.glVertex3f(x1, y1, 0.0F);
        GL11.glTexCoord2f(1.0F, 0.0F);
        GL11.glVertex3f(x1, y0, 0.0F);
        GL11.glTexCoord2f(0.0F, 0.0F);
        GL11.glVertex3f(x0, y0, 0.0F);
        GL11.glEnd();
        GL11.glPopMatrix();
        GL11.glPopAttrib();
    }

    @Override
    public void func_146274_d() {
        int x = Mouse.getEventX();
        int y = pixelY(Mouse.getEventY());
        // Only button 0 is forwarded, as a press or a release. The wheel is still checked on the
        // same event, even when a button changed.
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

    @Override
    protected void func_73869_a(char c, int keyCode) {
        boolean ctrl = func_146271_m();
        int key = Key.fromLwjgl2(keyCode);
        if (key != 0) {
            ui.keyPressed(key, Key.modifiers(func_146272_n(), ctrl));
        }
        // While control is held no character is typed, so shortcuts don't insert text; control
        // characters below space and DEL (127) are dropped too.
        if (!ctrl && c >= ' ' && c != 127) {
            ui.charTyped(c);
        }
    }
}
