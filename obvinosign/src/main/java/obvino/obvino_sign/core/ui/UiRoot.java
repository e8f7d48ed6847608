/*
 * Runs the dialog: it holds the active page, paints the page and the window chrome into an
 * offscreen ARGB image enlarged by an integer scale, and hands that image's pixel array to the
 * platform as a texture. The host must call layout with the framebuffer size before texture
 * returns anything, because the surface is only created there. The host then forwards raw mouse,
 * key, scroll and tick events, which are converted to design coordinates here. The close button
 * gets the first claim on mouse input before the page. Any change in appearance calls repaint,
 * which only sets a flag; the next texture call repaints and uploads.
 */
package obvino.obvino_sign.core.ui;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.util.List;

import obvino.obvino_sign.core.Lang;
import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.Platform;

/**
 * The whole dialog: a fixed 548x380 design surface painted with Java2D and shown as one texture.
 * The drawing buffer is repainted only when the dialog marks itself dirty.
 */
public final class UiRoot {
    public static final int WIDTH = 548;
    public static final int HEIGHT = 380;
    /** Largest integer upscale of the design surface. */
    private static final int MAX_SCALE = 4;

    /**
     * Package-private so widgets can reach platform services such as the clipboard through
     * page.root.
     */
    final Platform platform;

    private MainPage mainPage;
    private Page page;
    private boolean open;

    private int scale = 1;
    private int originX;
    private int originY;
    private BufferedImage surface;
    /**
     * The surface's own int backing array; painting into surface writes directly into it, and this
     * array is what gets uploaded.
     */
    private int[] pixels;
    private boolean dirty = true;
    /**
     * Platform-owned texture handle; the sizes record what it was created with, so a rescale can
     * be detected.
     */
    private Object texture;
    private int textureWidth;
    private int textureHeight;

    private int closeState; // 0 normal, 1 hovered, 2 pressed
    /**
     * Set while a press that began on the close button is still held; mouse input then goes to the
     * close button instead of the page.
     */
    private boolean closePressed;

    /**
     * Counts 0..19 and wraps. The caret shows for the first CARET_TICKS ticks of each cycle.
     */
    private int caretTicks;
    private static final int CARET_TICKS = 10;

    public UiRoot(Platform platform) {
        this.platform = platform;
    }

    public boolean isOpen() {
        return open;
    }

    public MainPage mainPage() {
        return mainPage;
    }

    // --- lifecycle ---------------------------------------------------------

    public void opened() {
        // The language is selected on every open. The main page is built once and reused by later
        // opens.
        Lang.select(platform.languageCode());
        if (mainPage == null) {
            mainPage = new MainPage(this);
        }
        open = true;
        showPage(mainPage);
    }

    public void closed() {
        open = false;
        // Frees the texture and drops the surface, so the next layout after reopening allocates a
        // fresh one.
        if (texture != null) {
            MarumaSign.releaseTexture(platform, texture);
            texture = null;
        }
        surface = null;
        pixels = null;
    }

    void showPage(Page next) {
        page = next;
        // A new page starts with the close button drawn in its normal state.
        closeState = 0;
        next.shown();
        repaint();
    }

    void showMainPage() {
        showPage(mainPage);
    }

    void close() {
        platform.closeUi();
    }

    void repaint() {
        dirty = true;
    }

    void resetCaret() {
        caretTicks = 0;
    }

    boolean caretVisible() {
        return caretTicks < CARET_TICKS;
    }

    // --- layout & painting ---------------------------------------------------

    public void layout(int fbW, int fbH) {
        // Largest whole scale that fits both dimensions, clamped to 1..MAX_SCALE. Example:
        // 1920x1080 gives min(3, 2) = 2, so the surface is 1096x760.
        int fitted = Math.max(1, Math.min(MAX_SCALE, Math.min(fbW / WIDTH, fbH / HEIGHT)));
        if (fitted != scale || surface == null) {
            scale = fitted;
            surface = new BufferedImage(WIDTH * scale, HEIGHT * scale, BufferedImage.TYPE_INT_ARGB);
            // The backing array belongs to the image, so it is fetched again whenever the surface
            // is replaced.
            pixels = ((DataBufferInt) surface.getRaster().getDataBuffer()).getData();
            dirty = true;
        }
        // Centers the surface: for 1920x1080 at scale 2 the origin is (412, 160). It is clamped to
        // 0 when the surface is larger than the framebuffer.
        originX = Math.max(0, (fbW - WIDTH * scale) / 2);
        originY = Math.max(0, (fbH - HEIGHT * scale) / 2);
    }

    public int originX() {
        return originX;
    }

    public int originY() {
        return originY;
    }

    public int pixelWidth() {
        return WIDTH * scale;
    }

    public int pixelHeight() {
        return HEIGHT * scale;
    }

    /**
     * Returns the current texture, repainting first when dirty.
     */
    public Object texture() {
        // Returns null until layout has created a surface and a page has been shown.
        if (surface == null || page == null) {
            return null;
        }
        int w = pixelWidth();
        int h = pixelHeight();
        // A texture of the wrong size cannot be updated in place, so it is released and recreated
        // below.
        if (texture != null && (textureWidth != w || textureHeight != h)) {
            MarumaSign.releaseTexture(platform, texture);
            texture = null;
        }
        if (dirty || texture == null) {
            paint();
            dirty = false;
            if (texture == null) {
                texture = platform.createTexture(w, h, pixels);
                textureWidth = w;
                textureHeight = h;
            } else {
                platform.updateTexture(texture, w, h, pixels);
            }
        }
        return texture;
    }

    private void paint() {
        Graphics2D g = surface.createGraphics();
        try {
            // Clears to fully transparent first, so pixels outside the rounded window corners do
            // not keep old content.
            g.setComposite(AlphaComposite.Clear);
            g.fillRect(0, 0, surface.getWidth(), surface.getHeight());
            g.setComposite(AlphaComposite.SrcOver);
            // After scaling, every painter works in the 548x380 design coordinates.
            g.scale(scale, scale);

            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
            g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
            Theme.paintWindow(g, WIDTH, HEIGHT, page.title(), closeState);

            // The page body draws without antialiasing.
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            page.paint(g);
        } catch (RuntimeException e) {
            MarumaSign.LOGGER.error("Failed to paint the window", e);
        } finally {
            g.dispose();
        }
    }

    // --- input (framebuffer pixels -> design coordinates) --------------------

    private int toLocalX(double px) {
        // Uses floor rather than a cast so points just left of the origin map to negative values.
        // At scale 2, px 411 with origin 412 gives -1, where a truncating cast would give 0 and
        // count as inside.
        return (int) Math.floor((px - originX) / scale);
    }

    private int toLocalY(double py) {
        return (int) Math.floor((py - originY) / scale);
    }

    private boolean onClose(int mx, int my) {
        int cx = Theme.closeX(WIDTH);
        return mx >= cx && mx < cx + Theme.CLOSE_SIZE && my >= Theme.CLOSE_Y && my < Theme.CLOSE_Y + Theme.CLOSE_SIZE;
    }

    private void setCloseState(int state) {
        if (closeState != state) {
            closeState = state;
            repaint();
        }
    }

    public void mouseMoved(double px, double py) {
        if (page == null) {
            return;
        }
        int mx = toLocalX(px);
        int my = toLocalY(py);
        boolean over = onClose(mx, my);
        // During a close press the button shows pressed only while the pointer is over it. Without
        // a press it shows hovered or normal.
        setCloseState(closePressed ? (over ? 2 : 0) : (over ? 1 : 0));
        if (!closePressed) {
            page.mouseMoved(mx, my);
        }
    }

    public void mousePressed(double px, double py) {
        if (page == null) {
            return;
        }
        int mx = toLocalX(px);
        int my = toLocalY(py);
        if (onClose(mx, my)) {
            // A press on the close button does not close yet; it only arms closing, and the page
            // never sees this press.
            closePressed = true;
            setCloseState(2);
            return;
        }
        page.mousePressed(mx, my);
    }

    public void mouseReleased(double px, double py) {
        if (page == null) {
            return;
        }
        int mx = toLocalX(px);
        int my = toLocalY(py);
        if (closePressed) {
            closePressed = false;
            setCloseState(0);
            // Closing happens only if the release also lands on the button. The page does not get
            // the release either way.
            if (onClose(mx, my)) {
                close();
            }
            return;
        }
        page.mouseReleased(mx, my);
    }

    public void mouseScrolled(double px, double py, double notches) {
        if (page != null && notches != 0) {
            // Any scroll amount is reduced to one step up or down.
            page.mouseScrolled(toLocalX(px), toLocalY(py), notches > 0 ? 1 : -1);
        }
    }

    public boolean keyPressed(int key, int modifiers) {
        if (page == null) {
            return false;
        }
        resetCaret(); // typing restarts the caret blink
        // Every key marks the dialog dirty, even keys the page leaves unhandled.
        repaint();
        return page.keyPressed(key, modifiers);
    }

    public void charTyped(char c) {
        if (page != null) {
            resetCaret();
            page.charTyped(c);
        }
    }

    public void filesDropped(List<File> files) {
        if (page != null && files != null && !files.isEmpty()) {
            // Switches to the main page before giving it the dropped files.
            showMainPage();
            mainPage.filesDropped(files);
        }
    }

    public void tick() {
        if (!open || page == null) {
            return;
        }
        // Cycles 0..19. Only the two visibility changes at 0 and CARET_TICKS cause a repaint, and
        // only while a text field has focus.
        caretTicks = (caretTicks + 1) % (CARET_TICKS * 2);
        if (page.focus instanceof TextField && (caretTicks == 0 || caretTicks == CARET_TICKS)) {
            repaint();
        }
        page.tick();
    }
}
