package obvino.obvino_sign.adapter;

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

    protected final UiRoot ui;

    protected UiScreenBase() {
        super(Mc.text("MarumaSign"));
        this.ui = MarumaSign.ui();
        // Paired with ui.closed() in removed().
        ui.opened();
    }

    @Override
    protected void init() {
        // Window width/height are physical pixels: the coordinate space that
        // mouseX()/mouseY() rescale into.
        var w = minecraft.getWindow();
        ui.layout(w.getWidth(), w.getHeight());
    }

    @Override
    public void removed() {
        ui.closed();
    }

    /**
     * Do not pause the game while the settings UI is open. {@code Screen#isPauseScreen()}
     * defaults to {@code true}; mouse and keyboard input still belong to the screen, the game
     * simply keeps ticking behind it.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Re-layout → mouse/hover sync → re-painted texture; intended to be called at the start
     * of {@code extractRenderState}. A {@code null} result means drawing is skipped.
     */
    protected final Tex prepare() {
        // Layout is re-pinned every frame so a window resize while the screen is open
        // takes effect.
        var w = minecraft.getWindow();
        ui.layout(w.getWidth(), w.getHeight());
        ui.mouseMoved(mouseX(), mouseY()); // re-sync hover on the current layout
        return (Tex) ui.texture();
    }

    /** GUI-scale to physical-pixel blit factor. */
    protected final float unscale() {
        return 1f / minecraft.getWindow().getGuiScale();
    }

    /** Cursor scaled from window coordinates into physical-pixel UI space. */
    private double mouseX() {
        var w = minecraft.getWindow();
        // Max(1, …) avoids dividing by zero when the window reports zero size; cursor 100 on an
        // 800-wide window with a 1600-pixel framebuffer gives 200.
        return minecraft.mouseHandler.xpos() * w.getWidth() / Math.max(1, w.getScreenWidth());
    }

    private double mouseY() {
        var w = minecraft.getWindow();
        return minecraft.mouseHandler.ypos() * w.getHeight() / Math.max(1, w.getScreenHeight());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        if (event.button() == 0) { // LMB only
            ui.mousePressed(mouseX(), mouseY());
        }
        // Always consume the click.
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0) {
            ui.mouseReleased(mouseX(), mouseY());
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double hAmount, double vAmount) {
        // The GUI-scaled coordinates passed in are ignored in favour of physical pixels;
        // horizontal scroll is dropped.
        ui.mouseScrolled(mouseX(), mouseY(), vAmount);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = Key.fromGlfw(event.key());
        // 0 means the GLFW key has no mapping and is not forwarded.
        if (key != 0) {
            ui.keyPressed(key, Key.modifiersFromGlfw(event.modifiers()));
        }
        // Consume every key and do not call super.keyPressed, so Esc does not close the screen.
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // The typed codepoint is passed on one char at a time.
        String text = event.codepointAsString();
        // A codepoint outside the BMP arrives as two chars, a surrogate pair.
        for (int i = 0; i < text.length(); i++) {
            ui.charTyped(text.charAt(i));
        }
        return true;
    }

    @Override
    public void onFilesDrop(List<Path> paths) {
        List<File> files = new ArrayList<>();
        for (Path path : paths) {
            files.add(path.toFile());
        }
        ui.filesDropped(files);
    }

}
