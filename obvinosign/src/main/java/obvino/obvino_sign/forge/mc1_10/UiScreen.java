/*
 * Hosts the core UiRoot as a game screen. Construction calls ui.opened, func_73866_w_ turns on key
 * repeat and lays out, and func_146281_b reverses both and calls ui.closed. Mouse, wheel and key
 * events are forwarded in window pixels with y counted from the top. Each frame re-runs layout,
 * reports the mouse position and, once the UI has a texture, draws it as one textured quad.
 */
package obvino.obvino_sign.forge.mc1_10;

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

    /**
     * LWJGL reports mouse y from the bottom edge, and this flips it to count from the top; with a
     * height of 480, y=0 becomes 479.
     */
    private int pixelY(final int y) {
        return field_146297_k.field_71440_d - y - 1;
    }

    @Override
    public void func_73863_a(final int mouseX, final int mouseY, final float partialTicks) {
        // Layout runs every frame with the same size passed at init, so a resize applies before
        // the mouse position is reported.
        ui.layout(field_146297_k.field_71443_c, field_146297_k.field_71440_d);
        ui.mouseMoved(Mouse.getX(), pixelY(Mouse.getY()));

        final Object texture = ui.texture();
        if (texture == null) {
            return;
        }
        // The texture object is expected to be a PlatformImpl.Texture; its location is bound for
        // the quad below.
        field_146297_k.func_110434_K().func_110577_a(((PlatformImpl.Texture) texture).location);

        final float x0 = ui.originX();
        final float y0 = ui.originY();
        final float x1 = x0 + ui.pixelWidth();
        final float y1 = y0 + ui.pixelHeight();

        // Saving these attribute groups lets glPopAttrib undo the lighting, alpha test, blend and
        // colour changes made for the quad.
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_LIGHTING_BIT | GL11.GL_ENABLE_BIT
                | GL11.GL_COLOR_BUFFER_BIT);
        GL11.glPushMatrix();
        // The quad is laid out in window pixels, and this ratio maps it into the screen's
        // coordinates; a ratio of 427 to 854 gives 0.5, so pixel 854 lands at 427.
        final float unscale = (float) field_146294_l / field_146297_k.field_71443_c;
        GL11.glScalef(unscale, unscale, 1.0F);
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
        final int x = Mouse.getEventX();
        final int y = pixelY(Mouse.getEventY());
        // Only button 0 produces press and release calls, while the wheel delta is forwarded for
        // any event where it is non-zero.
        if (Mouse.getEventButton() == 0) {
            if (Mouse.getEventButtonState()) {
                ui.mousePressed(x, y);
            } else {
                ui.mouseReleased(x, y);
            }
        }
        final int wheel = Mouse.getEventDWheel();
        if (wheel != 0) {
            ui.mouseScrolled(x, y, wheel);
        }
    }

    @Override
    protected void func_73869_a(final char typedChar, final int keyCode) {
        final boolean ctrl = func_146271_m();
        final int key = Key.fromLwjgl2(keyCode);
        if (key != 0) {
            ui.keyPressed(key, Key.modifiers(func_146272_n(), ctrl));
        }
        // Text is skipped while ctrl is held, so shortcuts do not also type letters; characters
        // below 32 and 127, which are ASCII control codes, are also skipped.
        if (!ctrl && typedChar >= 32 && typedChar != 127) {
            ui.charTyped(typedChar);
        }
    }
}
