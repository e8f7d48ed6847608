/*
 * Holds a widget's bounds and flags as plain fields that subclasses and the page read directly. A
 * change that should show calls repaint, which reaches the page once Page.add has set it and does
 * nothing before that. Subclasses must implement paint and override only the input callbacks they
 * handle.
 */
package obvino.obvino_sign.core.ui;

import java.awt.Graphics2D;

/**
 * The base of every control on a page: its bounds in design pixels, whether it is shown and
 * enabled, and the input callbacks the page routes to it. The defaults ignore input.
 */
public abstract class Widget {
    int x;
    int y;
    int w;
    int h;
    public boolean enabled = true;
    public boolean visible = true;
    /** Set by Page.add. */
    Page page;

    /** Places the widget; returns it for chaining. */
    public Widget bounds(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        repaint();
        return this;
    }

    public boolean contains(int mx, int my) {
        // Half-open bounds: x counts but x + w doesn't, so a zero width contains no point.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    protected void repaint() {
        if (page != null) page.repaint();
    }

    /** Whether Tab and clicks may move the focus here. */
    public boolean focusable() {
        return false;
    }

    public abstract void paint(Graphics2D g, boolean hover, boolean focused);

    public void mousePressed(int mx, int my, boolean doubleClick) {
    }

    public void mouseDragged(int mx, int my) {
    }

    public void mouseReleased(int mx, int my) {
    }

    /** Returns whether the wheel was used. */
    public boolean mouseScrolled(int amount) {
        return false;
    }

    /** Returns whether the key was used. */
    public boolean keyPressed(int key, int modifiers) {
        return false;
    }

    public boolean charTyped(char c) {
        return false;
    }

    public void focusLost() {
    }
}
