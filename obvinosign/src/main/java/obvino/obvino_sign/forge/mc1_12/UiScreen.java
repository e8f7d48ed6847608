/*
 * Mirrors the core UiRoot as a game screen. Construction calls ui.opened and func_146281_b calls
 * ui.closed, turning key repeat off again. ui.layout is called both in func_73866_w_ and in every
 * draw call. Each frame the UI texture is stretched over the rectangle the UI reports. Mouse
 * coordinates are flipped to top-down rows before reaching the UI. Keys are forwarded both as key
 * codes with modifiers and, when printable, as typed characters.
 */
package obvino.obvino_sign.forge.mc1_12;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.Key;
import obvino.obvino_sign.core.ui.UiRoot;

import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/** Editor UI: draws {@link UiRoot}'s texture on screen and forwards mouse and key input to it. */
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

    /** Converts LWJGL's bottom-up mouse Y into a top-down pixel row. */
    private int pixelY(int y) {
        // Example: with field_71440_d at 480, LWJGL's y of 0 becomes row 479 and y of 479 becomes
        // row 0.
        return field_146297_k.field_71440_d - y - 1;
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        // Layout is repeated every frame, not only in func_73866_w_, so the UI has current sizes
        // before it draws.
        ui.layout(field_146297_k.field_71443_c, field_146297_k.field_71440_d);
        // This polls Mouse directly instead of using the mouseX and mouseY parameters, so hover
        // positions use the same coordinates that func_146274_d sends for clicks.
        ui.mouseMoved(Mouse.getX(), pixelY(Mouse.getY()));

        PlatformImpl.Texture texture = (PlatformImpl.Texture) ui.texture();
        // With no texture nothing is drawn this frame, although layout and mouse position have
        // already been updated.
        if (texture == null) {
            return;
        }
        field_146297_k.func_110434_K().func_110577_a(texture.location);
        float x0 = ui.originX();
        float y0 = ui.originY();
        float x1 = x0 + ui.pixelWidth();
        float y1 = y0 + ui.pixelHeight();

        // The attribute and matrix pushes let the pops at the end undo the lighting, alpha test,
        // blend, colour and scale changes made below.
        GL11.glPushAttrib(
                GL11.GL_COLOR_BUFFER_BIT
                        | GL11.GL_ENABLE_BIT
                        | GL11.GL_LIGHTING_BIT
                        | GL11.GL_CURRENT_BIT);
        GL11.glPushMatrix();
        // The UI's coordinates are scaled by field_146294_l divided by field_71443_c to reach the
        // screen's current coordinates; for example, 427 over 854 gives 0.5, so x 854 lands at
        // 427.
        float unscale = (float) field_146294_l / field_146297_k.field_71443_c;
        GL11.glScalef(unscale, unscale, 1f);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1f, 1f, 1f, 1f);
        GL11.glBegin(GL11.GL_QUADS);
        // v of 1 is paired with y1 and v of 0 with y0, so the texture's first row is drawn along
        // y0, the top edge.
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
        // Only button 0 is forwarded and other buttons are ignored, but the wheel check below
        // still runs for every event.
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
        boolean ctrl = GuiScreen.func_146271_m();
        // A result of 0 from Key.fromLwjgl2 is never sent as a key press, though the character may
        // still be typed below.
        int key = Key.fromLwjgl2(keyCode);
        if (key != 0) {
            ui.keyPressed(key, Key.modifiers(GuiScreen.func_146272_n(), ctrl));
        }
        // Control characters below space and DEL (0x7F) are dropped, and nothing is typed while
        // ctrl is held, so a ctrl combination reaches the UI only through keyPressed.
        if (!ctrl && typedChar >= ' ' && typedChar != 0x7F) {
            ui.charTyped(typedChar);
        }
    }
}
