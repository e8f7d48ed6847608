/*
 * Screen that forwards game input to the shared UiRoot and supplies its texture for drawing.
 * Opening calls ui.opened and removal calls ui.closed. Layout always uses the framebuffer width
 * and height, and mouse positions are converted into that same pixel space. Left clicks, releases,
 * vertical scroll, mapped keys, typed characters and dropped files reach the UI. The mouse and
 * keyboard handlers always return true, so those events count as handled.
 */
package obvino.obvino_sign.neoforge.mc26_1;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.Key;
import obvino.obvino_sign.core.ui.UiRoot;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

abstract class UiScreenBase extends Screen {
    protected final UiRoot ui = MarumaSign.ui();

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        ui.opened();
    }

    protected void init() {
        Window w = minecraft.getWindow();
        ui.layout(w.getWidth(), w.getHeight());
    }

    @Override
    public void removed() {
        ui.closed();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Layout and the cursor position are refreshed on each call, before the texture is taken, so
     * the UI sees the current window size and mouse position.
     */
    protected final Tex prepare() {
        var w = minecraft.getWindow();
        ui.layout(w.getWidth(), w.getHeight());
        ui.mouseMoved(mouseX(), mouseY());
        return (Tex) ui.texture();
    }

    protected final float unscale() {
        return 1f / (float) minecraft.getWindow().getGuiScale();
    }

    private double mouseX() {
        var w = minecraft.getWindow();
        // Scales window coordinates to framebuffer pixels. A cursor at 400 in an 800-wide window
        // over a 1600-pixel framebuffer gives 800. Math.max prevents a division by zero when the
        // width is 0.
        return minecraft.mouseHandler.xpos() * w.getWidth() / Math.max(1, w.getScreenWidth());
    }

    private double mouseY() {
        var w = minecraft.getWindow();
        return minecraft.mouseHandler.ypos() * w.getHeight() / Math.max(1, w.getScreenHeight());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only button 0, the left button, is forwarded.
        if (event.button() == 0) ui.mousePressed(mouseX(), mouseY());
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0) ui.mouseReleased(mouseX(), mouseY());
        return true;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Only the vertical scroll amount is passed; horizontal scroll is dropped.
        ui.mouseScrolled(mouseX(), mouseY(), scrollY);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        var code = Key.fromGlfw(event.key());
        // Keys that Key.fromGlfw maps to 0 are not forwarded.
        if (code != 0) ui.keyPressed(code, Key.modifiersFromGlfw(event.modifiers()));
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        var s = event.codepointAsString();
        // A code point outside the BMP becomes two chars, and each one is passed separately.
        for (var i = 0; i < s.length(); i++) ui.charTyped(s.charAt(i));
        return true;
    }

    @Override
    public void onFilesDrop(List<Path> paths) {
        var files = new ArrayList<File>();
        for (var path : paths) files.add(path.toFile());
        ui.filesDropped(files);
    }
}
