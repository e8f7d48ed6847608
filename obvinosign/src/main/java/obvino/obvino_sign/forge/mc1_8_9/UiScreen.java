/*
 * Hosts the core UiRoot in a Minecraft screen. The UI is told when it opens (at construction),
 * lays out and closes. It receives mouse events in window pixels with y counted from the top, plus
 * key codes and printable characters. Each frame re-runs layout before drawing, so a resized
 * window is picked up, then draws the UI's texture as one blended quad.
 */
package obvino.obvino_sign.forge.mc1_8_9;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.Key;
import obvino.obvino_sign.core.ui.UiRoot;

import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/**
 * Screen hosting the core UI: the UI's texture is drawn over the screen every
 * frame.
 */
final class UiScreen extends GuiScreen {
    private final UiRoot ui = MarumaSign.ui();

    UiScreen() {
        ui.opened();
    }

    @Override
    public void func_73866_w_() { // initGui
        Keyboard.enableRepeatEvents(true);
        ui.layout(field_146297_k.field_71443_c, field_146297_k.field_71440_d);
    }

    @Override
    public void func_146281_b() { // onGuiClosed
        Keyboard.enableRepeatEvents(false);
        ui.closed();
    }

    @Override
    public boolean func_73868_f() { // doesGuiPauseGame
        // The game keeps running while this screen is open.
        return false;
    }

    /**
     * LWJGL counts mouse y from the bottom; e.g. with a 480-pixel-high window, y 0 becomes 479.
     */
    private int pixelY(int y) {
        return field_146297_k.field_71440_d - y - 1;
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) { // drawScreen
        ui.layout(field_146297_k.field_71443_c, field_146297_k.field_71440_d);
        ui.mouseMoved(Mouse.getX(), pixelY(Mouse.getY()));
        PlatformImpl.Texture texture = (PlatformImpl.Texture) ui.texture();
        // With no texture yet nothing is drawn, but layout and mouse position were still updated.
        if (texture == null) return;
        field_146297_k.func_110434_K().func_110577_a(texture.location); // bindTexture
        float x0 = ui.originX();
        float y0 = ui.originY();
        float x1 = x0 + ui.pixelWidth();
        float y1 = y0 + ui.pixelHeight();
        // Saved and restored afterwards so the disabled alpha test, blending and white colour
        // don't leak into later GUI drawing.
        GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_LIGHTING_BIT | GL11.GL_CURRENT_BIT);
        GL11.glPushMatrix();
        // GUI matrices are scaled to the scaled resolution — convert pixels back
        float sx = field_146294_l / (float) field_146297_k.field_71443_c; // width
        GL11.glScalef(sx, sx, 1f);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_ALPHA_TEST);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1f, 1f, 1f, 1f);
        GL11.glBegin(GL11.GL_QUADS);
        // Texture v 0 is placed at the top edge y0 and v 1 at the bottom edge y1.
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
    public void func_146274_d() { // handleMouseInput
        int x = Mouse.getEventX();
        int y = pixelY(Mouse.getEventY());
        // Only the left button is forwarded; super is not called, so vanilla mouse handling does
        // not run.
        if (Mouse.getEventButton() == 0) {
            if (Mouse.getEventButtonState()) ui.mousePressed(x, y);
            else ui.mouseReleased(x, y);
        }
        int wheel = Mouse.getEventDWheel();
        if (wheel != 0) ui.mouseScrolled(x, y, wheel);
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) { // keyTyped
        boolean ctrl = func_146271_m(); // isCtrlKeyDown
        int key = Key.fromLwjgl2(keyCode);
        if (key != 0) {
            ui.keyPressed(key, Key.modifiers(func_146272_n(), ctrl)); // isShiftKeyDown
        }
        // Control characters, DEL and anything typed with Ctrl held are kept out of text, so Ctrl
        // shortcuts reach the UI only as key presses.
        if (!ctrl && typedChar >= 32 && typedChar != 127) ui.charTyped(typedChar);
    }
}
