/*
 * GuiScreen hosting the shared UiRoot. It forwards layout, mouse and key input in pixel
 * coordinates with a top-left origin, and it draws the UiRoot's texture as a single quad. The
 * constructor reports opened, and the close hook turns keyboard repeat off before reporting
 * closed.
 */
package obvino.obvino_sign.forge.mc1_9_4;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.Key;
import obvino.obvino_sign.core.ui.UiRoot;

import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/** 画像選択 GUI の 1.9 実装。UI は OpenGL 1.1 固定機能だけで組む。 */
final class UiScreen extends GuiScreen {
    private final UiRoot ui = MarumaSign.ui();

    UiScreen() { ui.opened(); }

    public void func_73866_w_() {
        Keyboard.enableRepeatEvents(true);
        ui.layout(field_146297_k.field_71443_c, field_146297_k.field_71440_d);
    }

    public void func_146281_b() {
        Keyboard.enableRepeatEvents(false);
        ui.closed();
    }

    public boolean func_73868_f() { return false; }

    /**
     * LWJGL mouse rows count up from the bottom, and this flips them so that row 0 is the top;
     * with a height of 480, y 0 becomes 479.
     */
    private int pixelY(int y) { return field_146297_k.field_71440_d - y - 1; }

    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        ui.layout(field_146297_k.field_71443_c, field_146297_k.field_71440_d);
        ui.mouseMoved(Mouse.getX(), pixelY(Mouse.getY()));
        PlatformImpl.Texture texture = (PlatformImpl.Texture) ui.texture();
        if (texture == null) return;

        field_146297_k.func_110434_K().func_110577_a(texture.location);
        float x0 = ui.originX(), y0 = ui.originY();
        float x1 = x0 + ui.pixelWidth(), y1 = y0 + ui.pixelHeight();
        // GUI スケールを打ち消してピクセル座標で描く
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_LIGHTING_BIT | GL11.GL_ENABLE_BIT
                | GL11.GL_COLOR_BUFFER_BIT);
        GL11.glPushMatrix();
        float scale = (float) field_146294_l / field_146297_k.field_71443_c;
        GL11.glScalef(scale, scale, 1);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1, 1, 1, 1);
        GL11.glBegin(GL11.GL_QUADS);
        // Texture coordinate v 0 sits at y0, so the texture's first row is drawn along the top
        // edge of the quad.
        GL11.glTexCoord2f(0, 1); GL11.glVertex3f(x0, y1, 0);
        GL11.glTexCoord2f(1, 1); GL11.glVertex3f(x1, y1, 0);
        GL11.glTexCoord2f(1, 0); GL11.glVertex3f(x1, y0, 0);
        GL11.glTexCoord2f(0, 0); GL11.glVertex3f(x0, y0, 0);
        GL11.glEnd();
        // The matrix is popped before the attributes, reversing the push order, so lighting, alpha
        // test, blending and the current colour all return to their earlier state.
        GL11.glPopMatrix();
        GL11.glPopAttrib();
    }

    public void func_146274_d() {
        int x = Mouse.getEventX(), y = pixelY(Mouse.getEventY());
        // Only button 0 is forwarded, while the wheel is checked on every event.
        if (Mouse.getEventButton() == 0) {
            if (Mouse.getEventButtonState()) ui.mousePressed(x, y);
            else ui.mouseReleased(x, y);
        }
        int wheel = Mouse.getEventDWheel();
        if (wheel != 0) ui.mouseScrolled(x, y, wheel);
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        boolean ctrl = func_146271_m();
        int key = Key.fromLwjgl2(keyCode);
        if (key != 0) ui.keyPressed(key, Key.modifiers(func_146272_n(), ctrl));
        // Characters reach the UiRoot only without Ctrl and only when printable: codes below 32
        // and 127 are dropped, so Ctrl shortcuts insert no text.
        if (!ctrl && typedChar >= 32 && typedChar != 127) ui.charTyped(typedChar);
    }
}
