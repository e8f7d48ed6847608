/*
 * Hosts the core UiRoot in a screen. Construction notifies it of opening; initialisation enables
 * key repeat and lays it out at the window's pixel size; closing undoes both. Each frame it lays
 * out again, reports the mouse position and draws the UI's single texture as one quad. Mouse
 * events and key presses are forwarded with Y flipped to a top-left origin.
 */
package obvino.obvino_sign.forge.mc1_11_2;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.Key;
import obvino.obvino_sign.core.ui.UiRoot;

import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/**
 * MarumaSign の UI を表示する GuiScreen。UI のテクスチャを画面に描き、
 * マウスとキーの入力を物理ピクセル座標で core に渡す。
 */
final class UiScreen extends GuiScreen {

    /**
     * One field per screen instance; every callback below goes to this same object.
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

    /** LWJGL の下端基準の Y を上端基準に変換する。 */
    private int pixelY(final int y) {
        // Flips the bottom-origin Y: with a window 480 pixels high, y = 0 becomes 479 and y = 479
        // becomes 0.
        return field_146297_k.field_71440_d - y - 1;
    }

    @Override
    public void func_73863_a(final int mouseX, final int mouseY, final float partialTicks) {
        // ウィンドウサイズの変化に追従するため毎フレーム layout する。
        ui.layout(field_146297_k.field_71443_c, field_146297_k.field_71440_d);
        ui.mouseMoved(Mouse.getX(), pixelY(Mouse.getY()));

        // With no texture there is nothing to draw, but layout and mouse movement have already
        // been reported this frame.
        final Object texture = ui.texture();
        if (texture == null) {
            return;
        }
        field_146297_k.func_110434_K().func_110577_a(
                ((PlatformImpl.Texture) texture).location);

        final float x0 = ui.originX();
        final float y0 = ui.originY();
        final float x1 = x0 + ui.pixelWidth();
        final float y1 = y0 + ui.pixelHeight();

        // Attributes and the matrix are pushed so the blend, colour and scale changes do not carry
        // into later GUI drawing.
        GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT
                | GL11.GL_LIGHTING_BIT | GL11.GL_CURRENT_BIT);
        GL11.glPushMatrix();
        // UI は物理ピクセルで配置されるので、GUI スケールを打ち消す。
        final float unscale = (float) field_146294_l / field_146297_k.field_71443_c;
        GL11.glScalef(unscale, unscale, 1.0F);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        // The top edge y0 gets v = 0 and the bottom edge y1 gets v = 1, so the texture's first row
        // appears at the top.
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
        // Only button 0 press and release reach the UI; other buttons are ignored.
        if (Mouse.getEventButton() == 0) {
            if (Mouse.getEventButtonState()) {
                ui.mousePressed(x, y);
            } else {
                ui.mouseReleased(x, y);
            }
        }

        // The wheel is checked separately, so an event carrying both a button change and a scroll
        // delivers both. The raw delta is passed on unscaled.
        final int wheel = Mouse.getEventDWheel();
        if (wheel != 0) {
            ui.mouseScrolled(x, y, wheel);
        }
    }

    @Override
    protected void func_73869_a(final char typedChar, final int keyCode) {
        final boolean ctrl = func_146271_m();
        // A key code that Key.fromLwjgl2 maps to 0 is not forwarded as a key press.
        final int key = Key.fromLwjgl2(keyCode);
        if (key != 0) {
            ui.keyPressed(key, Key.modifiers(func_146272_n(), ctrl));
        }
        // 制御文字と Ctrl 併用の入力は文字として渡さない。
        if (!ctrl && typedChar >= 32 && typedChar != 127) {
            ui.charTyped(typedChar);
        }
    }
}
