/*
 * A push button that runs its action on a mouse press and release that both land on it, or on
 * Enter or Space. The four state constants tell Theme.paintButton how to draw it: disabled
 * outranks pressed, and pressed outranks hover.
 */
package obvino.obvino_sign.core.ui;

import java.awt.Graphics2D;

/** A push button. Activated by the mouse (press + release inside) or Enter / Space. */
public class Button extends Widget {

    public static final int NORMAL = 0;
    public static final int HOVER = 1;
    public static final int PRESSED = 2;
    public static final int DISABLED = 3;

    private final String text;
    private final Runnable action;
    private boolean pressed;
    private boolean inside;

    public Button(String text, Runnable action) {
        this.text = text;
        this.action = action;
    }

    @Override
    public boolean focusable() {
        return enabled;
    }

    public void click() {
        // Mouse and keyboard activation both end here, so a disabled or hidden button never runs
        // its action.
        if (enabled && visible) action.run();
    }

    @Override
    public void paint(Graphics2D g, boolean hover, boolean focused) {
        int state = NORMAL;
        if (!enabled) state = DISABLED;
        else if (pressed && inside) state = PRESSED;
        else if (hover) state = HOVER;

        // The button is drawn as the default when it is focused, or when it is the page's default
        // button and focus is not on some other Button.
        boolean isDefault = focused
                || (page != null && page.defaultButton == this && !(page.focus instanceof Button));
        Theme.paintButton(g, x, y, w, h, text, state, isDefault);
    }

    @Override
    public void mousePressed(int mx, int my, boolean doubleClick) {
        pressed = true;
        inside = true;
        repaint();
    }

    @Override
    public void mouseDragged(int mx, int my) {
        boolean now = contains(mx, my);
        if (now != inside) {
            inside = now;
            repaint();
        }
    }

    @Override
    public void mouseReleased(int mx, int my) {
        // fire is read before pressed is cleared, and the action runs last, once the button is
        // already in its released state.
        boolean fire = pressed && contains(mx, my);
        pressed = false;
        repaint();
        if (fire) click();
    }

    @Override
    public boolean keyPressed(int key, int modifiers) {
        if (key == Key.ENTER || key == Key.SPACE) {
            click();
            return true;
        }
        return false;
    }
}
