/*
 * Extends the text field into a clamped numeric input with a pair of spin buttons at its right
 * edge. getValue parses the text, falls back to the construction value on bad input and clamps to
 * [min, max], rounding in integer mode; setValue clamps and formats through SignSpec.number.
 * Spin-button presses, the scroll wheel and keys 5 and 6 all go through spin, which fires changed
 * only when the shown text really changes. focusLost rewrites typed text into its normalised form
 * in the same way.
 */
package obvino.obvino_sign.core.ui;

import java.awt.Graphics2D;

import obvino.obvino_sign.core.sign.SignSpec;

/** A text field for a number, with ticking up and down. */
public class NumberField extends TextField {
    /**
     * Pixel width of the spin strip, taken out of the text area by innerWidth.
     */
    private static final int SPIN_WIDTH = 15;

    private final float min;
    private final float max;
    private final float step;
    private final boolean integer;
    /**
     * The construction value, returned whenever the text does not parse to a finite number.
     */
    private final float fallback;
    /**
     * 1 while the upper button is held, -1 for the lower one, 0 otherwise. It drives the pressed
     * look and blocks text dragging.
     */
    private int pressedSpin;

    public NumberField(final float value, final float min, final float max,
                       final float step, final boolean integer) {
        this.min = min;
        this.max = max;
        this.step = step;
        this.integer = integer;
        this.fallback = value;
        // The decimal point is allowed only in non-integer mode. Text is capped at 12 characters.
        allowed(integer ? "0123456789-" : "0123456789-.");
        maxLength(12);
        setValue(value);
    }

    /** The current value. Reverts to the start value when the text is not a number. */
    public float getValue() {
        try {
            final float parsed = Float.parseFloat(getText());
            if (Float.isNaN(parsed) || Float.isInfinite(parsed)) return fallback;
            // Out-of-range values clamp instead of falling back: with min 1 and max 32, the text
            // "40" reads as 32.
            return Math.max(min, Math.min(max, integer ? Math.round(parsed) : parsed));
        } catch (final NumberFormatException ignored) {
            return fallback;
        }
    }

    public void setValue(final float value) {
        setText(SignSpec.number(Math.max(min, Math.min(max, value))));
    }

    private void spin(final int direction) {
        // Rounds to three decimals so the float error from adding steps repeatedly does not build
        // up in the shown text.
        final float next = Math.round((getValue() + step * direction) * 1000f) / 1000f;
        final String before = getText();
        setValue(next);
        // At a limit, spinning leaves the text unchanged, so no change event fires.
        if (!before.equals(getText())) changed();
    }

    @Override
    protected int innerWidth() {
        return super.innerWidth() - SPIN_WIDTH;
    }

    private int spinAt(final int mx, final int my) {
        // Returns 0 left of the spin strip, 1 in its upper half and -1 in its lower half.
        if (mx < x + w - SPIN_WIDTH - 1) return 0;
        return my < y + h / 2 ? 1 : -1;
    }

    @Override
    public void mousePressed(final int mx, final int my, final boolean doubleClick) {
        pressedSpin = spinAt(mx, my);
        if (pressedSpin != 0) spin(pressedSpin);
        else super.mousePressed(mx, my, doubleClick);
    }

    @Override
    public void mouseDragged(final int mx, final int my) {
        // While a spin button is held, drags do not select text.
        if (pressedSpin == 0) super.mouseDragged(mx, my);
    }

    @Override
    public void mouseReleased(final int mx, final int my) {
        pressedSpin = 0;
        repaint();
    }

    @Override
    public boolean mouseScrolled(final int amount) {
        // Any positive scroll amount is one step up and any other is one step down, whatever its
        // size.
        spin(amount > 0 ? 1 : -1);
        return true;
    }

    @Override
    public boolean keyPressed(final int key, final int modifiers) {
        // Key 5 steps up, key 6 steps down.
        if (key == 5) {
            spin(1);
            return true;
        }
        if (key == 6) {
            spin(-1);
            return true;
        }
        return super.keyPressed(key, modifiers);
    }

    @Override
    public void focusLost() {
        super.focusLost();
        final String before = getText();
        // Rewrites typed text into normalised form; with a start value of 1, "abc" becomes "1" and
        // a change event fires.
        setValue(getValue());
        if (!before.equals(getText())) changed();
    }

    @Override
    public void paint(final Graphics2D g, final boolean hover, final boolean focused) {
        super.paint(g, hover, focused);
        final int bx = x + w - SPIN_WIDTH - 1;
        // The lower button takes the remainder, so odd heights are filled: h = 21 gives an upper
        // half of 9 pixels and a lower part of 10.
        final int half = (h - 2) / 2;
        Theme.paintSpinButton(g, bx, y + 1, SPIN_WIDTH, half, true, pressedSpin == 1, enabled);
        Theme.paintSpinButton(g, bx, y + 1 + half, SPIN_WIDTH, h - 2 - half, false, pressedSpin == -1, enabled);
    }
}
