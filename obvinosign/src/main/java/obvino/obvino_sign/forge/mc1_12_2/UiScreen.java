/*
 * Hosts the shared UiRoot in a game screen, forwarding window size, mouse and keyboard input to it
 * and drawing the single texture it produces as one quad. UiRoot is told opened when the screen is
 * built and closed when it is removed. Layout runs on init and again every frame, so size changes
 * are picked up. Coordinates given to UiRoot are window pixels with y growing downward, converted
 * through pixelY.
 */
package obvino.obvino_sign.forge.mc1_12_2;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.Key;
import obvino.obvino_sign.core.ui.UiRoot;

import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/**
 * GUIの画面<br>
 * 描画サイズとマウス座標は画面のピクセル座標で扱います
 *
 */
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
     * LWJGL 2 reports mouse y from the bottom edge, so this flips it to top-down; with
     * field_71440_d at 480, a raw y of 0 becomes 479.
     */
    private int pixelY(int y) {
        return field_146297_k.field_71440_d - y - 1;
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        ui.layout(field_146297_k.field_71443_c, field_146297_k.field_71440_d);
        ui.mouseMoved(Mouse.getX(), pixelY(Mouse.getY()));
        Object texture = ui.texture();
        if (texture == null) {
            return;
        }
        field_146297_k.func_110434_K().func_110577_a(((PlatformImpl.Texture) texture).location);
        float x0 = ui.originX();
        float y0 = ui.originY();
        float x1 = x0 + ui.pixelWidth();
        float y1 = y0 + ui.pixelHeight();
        // Saves the color, lighting, enable and blend state that the following lines change, so
        // the game's own drawing is unaffected after glPopAttrib.
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_LIGHTING_BIT | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT);
        GL11.glPushMatrix();
        // Maps window pixels back into the screen's scaled space; field_146294_l 640 over
        // field_71443_c 1280 gives 0.5, so a vertex at x 1280 lands at 640.
        float unscale = (float)field_146294_l / (float)field_146297_k.field_71443_c;
        GL11.glScalef(unscale, unscale, 1f);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1f, 1f, 1f, 1f);
        GL11.glBegin(GL11.GL_QUADS);
        // v is 0 at the top edge y0 and 1 at the bottom edge y1.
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
        // Only the left button (0) is forwarded; the wheel is checked separately because one event
        // can carry either.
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
        int key = Key.fromLwjgl2(keyCode);
        // Key.fromLwjgl2 returns 0 for keys it does not map, and those are not sent.
        if (key != 0) {
            ui.keyPressed(key, Key.modifiers(GuiScreen.func_146272_n(), ctrl));
        }
        // Characters below 32 and 127 are control codes, and characters typed with ctrl held are
        // dropped so shortcuts do not also insert text.
        if (!ctrl && typedChar >= 32 && typedChar != 127) {
            ui.charTyped(typedChar);
        }
    }
}
