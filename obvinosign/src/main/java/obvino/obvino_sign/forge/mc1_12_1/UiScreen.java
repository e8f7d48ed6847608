/*
 * Game screen that hosts the MarumaSign UI: it forwards layout, mouse and keyboard input to the
 * UiRoot and draws the UI's texture as one quad. Construction calls opened and closing calls
 * closed, and key repeat is on while the screen is up. Coordinates given to the UI are raw window
 * pixels with y counted from the top.
 */
package obvino.obvino_sign.forge.mc1_12_1;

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
        // Layout takes the window's pixel width and height, not the scaled GUI size.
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

    /** Converts a bottom-up LWJGL y coordinate to a top-down pixel row. */
    private int pixelY(int y) {
        // For example, in a 480-pixel-high window, LWJGL y 0 (the bottom row) becomes 479 and y
        // 479 becomes 0.
        return field_146297_k.field_71440_d - y - 1;
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        // Layout is redone every frame, so a resize is applied before the mouse position and
        // texture are read.
        ui.layout(field_146297_k.field_71443_c, field_146297_k.field_71440_d);
        ui.mouseMoved(Mouse.getX(), pixelY(Mouse.getY()));
        Object texture = ui.texture();
        // With no texture yet, nothing is drawn this frame.
        if (texture == null) {
            return;
        }
        field_146297_k.func_110434_K().func_110577_a(((PlatformImpl.Texture) texture).location);
        float x0 = ui.originX();
        float y0 = ui.originY();
        float x1 = x0 + ui.pixelWidth();
        float y1 = y0 + ui.pixelHeight();
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_LIGHTING_BIT | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT);
        GL11.glPushMatrix();
        // GUI width over window width maps the UI's pixel coordinates into GUI units; for example,
        // GUI width 427 in an 854-pixel window gives 0.5. The same factor is applied to y.
        float scaleX = (float) field_146294_l / (float) field_146297_k.field_71443_c;
        GL11.glScalef(scaleX, scaleX, 1f);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1f, 1f, 1f, 1f);
        // Texture v 0 lands on the top edge y0 and v 1 on the bottom edge y1.
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glTexCoord2f(0f, 1f);
        GL11.glVertex3f(x0, y1, 0f);
        GL11.glTexCoord2f(1f, 1f);
        GL11.glVertex3f(x1, y1, 0f);
        GL11.glTexCoord2f(1f, 0f);
        GL11.glVertex3f(x1, y0, 0f);
        GL11.glTexCoord2f(0f, 0f);
        GL11.glVertex3f(x0, y0, 0f);
        GL11.glEnd();
        GL11.glPopMatrix();
        GL11.glPopAttrib();
    }

    @Override
    public void func_146274_d() {
        int x = Mouse.getEventX();
        int y = pixelY(Mouse.getEventY());
        // Only button 0 sends press and release; the wheel delta is forwarded for any event.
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
    protected void func_73869_a(char typedChar, int keyCode) {
        boolean ctrl = func_146271_m();
        // Key codes with no mapping come back as 0 and send no keyPressed.
        int key = Key.fromLwjgl2(keyCode);
        if (key != 0) {
            ui.keyPressed(key, Key.modifiers(func_146272_n(), ctrl));
        }
        // Only printable characters are typed: codes below 32 and DEL are dropped, and nothing is
        // typed while ctrl is held.
        if (!ctrl && typedChar >= 32 && typedChar != '\u007f') {
            ui.charTyped(typedChar);
        }
    }
}
