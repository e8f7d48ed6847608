/*
 * Hosts the UiRoot inside the game's screen system. The constructor reports opened, func_73866_w_
 * turns key repeat on and lays out, and func_146281_b turns key repeat off and reports closed.
 * Each frame re-lays the root out to the window size and draws its texture as one quad. Mouse and
 * key events are converted to top-left pixel coordinates before they are forwarded.
 */
package obvino.obvino_sign.forge.mc1_8_8;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.Key;
import obvino.obvino_sign.core.ui.UiRoot;

import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/**
 * UiRootが描いたテクスチャを実ピクセル単位で表示し、マウスとキーの入力をUiRootへ渡すScreen。
 * 変更するGL状態は{@code pushAttrib}で保存して復帰する。
 */
final class UiScreen extends GuiScreen {
    /**
     * The root is fetched when the screen is constructed, so opened is reported before any layout
     * call.
     */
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

    /** LWJGL2(Forge1.8.8)はy=0を下端とする。UiRootはy=0を上端とするため反転する。 */
    private int pixelY(int y) {
        // Flips against field_71440_d; with a value of 480 there, y=0 maps to 479 and y=479 maps
        // to 0.
        return field_146297_k.field_71440_d - y - 1;
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        ui.layout(field_146297_k.field_71443_c, field_146297_k.field_71440_d);
        // The hover position comes from Mouse.getX and getY rather than the mouseX and mouseY
        // arguments, which keeps it in the same pixel units that layout receives.
        ui.mouseMoved(Mouse.getX(), pixelY(Mouse.getY()));
        Object texture = ui.texture();
        // Nothing is drawn while the root has no texture.
        if (texture == null)
            return;
        field_146297_k.func_110434_K().func_110577_a(((PlatformImpl.Texture) texture).location);
        float x0 = ui.originX();
        float y0 = ui.originY();
        float x1 = x0 + ui.pixelWidth();
        float y1 = y0 + ui.pixelHeight();
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_LIGHTING_BIT | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT);
        GL11.glPushMatrix();
        // GuiScreenのスケールを打ち消し、実ピクセル単位(layout基準)で描く。終了時はmatrixで戻す
        float unscale = (float) field_146294_l / field_146297_k.field_71443_c;
        GL11.glScalef(unscale, unscale, 1);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glEnable(GL11.GL_BLEND);
        // 770 and 771 are the GL constants GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA.
        GL11.glBlendFunc(770, 771);
        GL11.glColor4f(1, 1, 1, 1);
        GL11.glBegin(GL11.GL_QUADS);
        // Texture v=1 is placed at y1, the bottom edge in top-left coordinates, and v=0 is placed
        // at y0.
        GL11.glTexCoord2f(0, 1);
        GL11.glVertex3f(x0, y1, 0);
        GL11.glTexCoord2f(1, 1);
        GL11.glVertex3f(x1, y1, 0);
        GL11.glTexCoord2f(1, 0);
        GL11.glVertex3f(x1, y0, 0);
        GL11.glTexCoord2f(0, 0);
        GL11.glVertex3f(x0, y0, 0);
        GL11.glEnd();
        GL11.glPopMatrix();
        GL11.glPopAttrib();
    }

    @Override
    public void func_146274_d() {
        int x = Mouse.getEventX();
        int y = pixelY(Mouse.getEventY());
        // Only button 0 is forwarded as a press or release. A wheel delta on the same event is
        // reported separately.
        if (Mouse.getEventButton() == 0) {
            if (Mouse.getEventButtonState())
                ui.mousePressed(x, y);
            else
                ui.mouseReleased(x, y);
        }
        int wheel = Mouse.getEventDWheel();
        if (wheel != 0)
            ui.mouseScrolled(x, y, wheel);
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) {
        // キーは常に渡し、文字はCtrlなしの印字可能文字だけ渡す
        boolean ctrl = func_146271_m();
        int key = Key.fromLwjgl2(keyCode);
        // When Key.fromLwjgl2 returns 0, no key event is sent, but the character can still be
        // typed.
        if (key != 0)
            ui.keyPressed(key, Key.modifiers(func_146272_n(), ctrl));
        if (!ctrl && typedChar >= 32 && typedChar != 127)
            ui.charTyped(typedChar);
    }
}
