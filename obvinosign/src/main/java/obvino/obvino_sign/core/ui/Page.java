/*
 * Holds a page's widgets in add order and routes mouse, scroll, key and character input from
 * UiRoot to them. Hit testing walks the list backwards so later-added widgets win, while focus
 * cycling walks it forwards; hover, focus and the pressed widget are kept as shared state. A press
 * captures its widget until release, so mouse moves in between go to it as drags. Keys go to the
 * focused widget first; if it does not use them, keys 9, 10 and 11 click the default button, click
 * the cancel button or move focus.
 */
package obvino.obvino_sign.core.ui;

import java.awt.Graphics2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen page. Routes input to its widgets and keeps track of which one
 * is under the mouse, focused, or being pressed.
 */
public abstract class Page {
    /**
     * Two presses on the same widget less than this many milliseconds apart count as a double
     * click.
     */
    private static final long DOUBLE_CLICK_MILLIS = 400;

    final UiRoot root;
    private final List<Widget> widgets = new ArrayList<>();

    Widget focus;
    private Widget hover;
    private Widget pressed;

    /** Clicked when key 9 reaches the page. */
    Button defaultButton;
    /** Clicked when key 10 reaches the page. */
    Button cancelButton;

    private long lastClickTime;
    private Widget lastClickWidget;

    protected Page(final UiRoot root) {
        this.root = root;
    }

    public abstract String title();

    /** Called when this page becomes the top page. */
    public void shown() {
    }

    /** Called once per client tick. */
    public void tick() {
    }

    /** Called with the files that were dropped onto the window. */
    public void filesDropped(final List<File> files) {
    }

    /**
     * Sets the widget's back-reference to this page and returns the widget with its own type, so
     * constructors can assign and configure it in one line.
     */
    protected <T extends Widget> T add(final T widget) {
        widget.page = this;
        widgets.add(widget);
        return widget;
    }

    protected void repaint() {
        root.repaint();
    }

    /**
     * focus is reassigned before the old widget is told it lost focus. A change event fired from
     * that focusLost call therefore already sees the new focus.
     */
    public void setFocus(final Widget widget) {
        if (focus == widget) return;
        final Widget old = focus;
        focus = widget;
        if (old != null) old.focusLost();
        root.resetCaret();
        repaint();
    }

    void paint(final Graphics2D g) {
        for (final Widget widget : widgets) {
            if (!widget.visible) continue;
            // The hover look is passed only to enabled widgets.
            widget.paint(g, widget == hover && widget.enabled, widget == focus);
        }
    }

    private Widget widgetAt(final int mx, final int my) {
        // Searched from the end, so the widget added last is the one hit where widgets overlap.
        for (int i = widgets.size() - 1; i >= 0; i--) {
            final Widget widget = widgets.get(i);
            if (!widget.visible) continue;
            if (widget.contains(mx, my)) return widget;
        }
        return null;
    }

    void mouseMoved(final int mx, final int my) {
        // While a widget is pressed, moves go to it as drags and hover is left as it was.
        if (pressed != null) {
            pressed.mouseDragged(mx, my);
            return;
        }
        final Widget now = widgetAt(mx, my);
        if (now != hover) {
            hover = now;
            repaint();
        }
    }

    void mousePressed(final int mx, final int my) {
        final Widget target = widgetAt(mx, my);
        hover = target;
        // Clicking empty space or a disabled widget clears focus and starts no press.
        if (target == null || !target.enabled) {
            setFocus(null);
            return;
        }
        final long now = System.currentTimeMillis();
        final boolean doubleClick = target == lastClickWidget && now - lastClickTime < DOUBLE_CLICK_MILLIS;
        // After a double click the time is reset to 0, so a third quick click counts as a single
        // click again.
        lastClickTime = doubleClick ? 0 : now;
        lastClickWidget = target;
        // Clicking a widget that cannot take focus clears focus from the previous widget.
        setFocus(target.focusable() ? target : null);
        pressed = target;
        target.mousePressed(mx, my, doubleClick);
    }

    void mouseReleased(final int mx, final int my) {
        final Widget target = pressed;
        pressed = null;
        if (target != null) target.mouseReleased(mx, my);
        // Hover is not tracked while dragging, so it is found again here.
        hover = widgetAt(mx, my);
        repaint();
    }

    void mouseScrolled(final int mx, final int my, final int amount) {
        final Widget target = widgetAt(mx, my);
        if (target != null && target.enabled) target.mouseScrolled(amount);
    }

    boolean keyPressed(final int key, final int modifiers) {
        // A disabled focused widget is skipped, so its keys fall through to the page shortcuts.
        if (focus != null && focus.enabled && focus.keyPressed(key, modifiers)) return true;
        switch (key) {
            case 9:
                if (defaultButton != null) defaultButton.click();
                // The key is reported as handled even when no button is set.
                return true;
            case 10:
                if (cancelButton != null) cancelButton.click();
                return true;
            case 11:
                // Modifier bit 1 moves the focus backwards.
                moveFocus((modifiers & 1) != 0 ? -1 : 1);
                return true;
            default:
                return false;
        }
    }

    void charTyped(final char c) {
        if (focus != null && focus.enabled) focus.charTyped(c);
    }

    private void moveFocus(final int direction) {
        final int count = widgets.size();
        if (count == 0) return;
        // With no focus, the start index sits just before the first or just after the last widget,
        // so the first step lands on index 0 or count - 1.
        int index = focus == null
                ? (direction > 0 ? -1 : count)
                : widgets.indexOf(focus);
        // At most one full lap; if no visible, focusable widget is found, focus is left as it was.
        for (int i = 0; i < count; i++) {
            // Adding count keeps the modulo non-negative: going back from index 0 gives count - 1.
            index = (index + direction + count) % count;
            final Widget widget = widgets.get(index);
            if (widget.visible && widget.focusable()) {
                setFocus(widget);
                return;
            }
        }
    }
}
