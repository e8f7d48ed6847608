/*
 * A single-line editable text widget that keeps its content in a StringBuilder with a caret index
 * and an anchor index; the selection is the range between the two. Key, character and mouse events
 * all go through insert, deleteSelection or moveCaret, which update the text and indices and then
 * request a repaint. Edits also run the onChange callback through changed. Painting measures text
 * prefixes with the same font used to draw the text, so the caret, the selection highlight and
 * click positions line up. While the field is focused, paint also adjusts a horizontal scroll to
 * keep the caret visible.
 */
package obvino.obvino_sign.core.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

public class TextField extends Widget {
    /**
     * Gap between the left border and the first glyph; innerWidth removes it from both sides.
     */
    private static final int PADDING = 4;

    protected final StringBuilder text = new StringBuilder();
    /**
     * Insertion index in the range 0..length. The anchor is the other end of the selection, so
     * caret == anchor means nothing is selected.
     */
    private int caret;
    private int anchor;
    /**
     * Horizontal pixel offset of the drawn text. Only paint changes it, and only while focused;
     * setText and focusLost reset it to 0.
     */
    private int scroll;
    private int maxLength = 2048;
    /**
     * When non-null, insert keeps only characters found in this string. When null, every printable
     * character passes.
     */
    private String allowed;
    private Runnable onChange;
    private Runnable onEnter;

    /**
     * The configuration setters return this so they can be chained when the field is built.
     */
    public TextField allowed(String s) {
        allowed = s;
        return this;
    }

    public TextField maxLength(int n) {
        maxLength = n;
        return this;
    }

    public TextField onChange(Runnable r) {
        onChange = r;
        return this;
    }

    public TextField onEnter(Runnable r) {
        onEnter = r;
        return this;
    }

    public String getText() {
        return text.toString();
    }

    /**
     * Replaces the text, with null treated as empty and the value cut to maxLength. Equal text
     * returns early and leaves caret and selection untouched. It repaints but does not call
     * changed, so onChange does not fire.
     */
    public void setText(String value) {
        String next = value == null ? "" : value;
        if (next.length() > maxLength) {
            next = next.substring(0, maxLength);
        }
        if (next.contentEquals(text)) {
            return;
        }
        text.setLength(0);
        text.append(next);
        caret = anchor = text.length();
        scroll = 0;
        repaint();
    }

    @Override
    public boolean focusable() {
        return enabled;
    }

    protected int innerWidth() {
        // The 8 pixels are PADDING on each side.
        return w - 8;
    }

    /**
     * Pixel width of the first index characters. The font is chosen from the whole text, as
     * Theme.drawText does, so the measured widths match the glyphs actually drawn.
     */
    private int widthTo(int index) {
        return Theme.textWidth(text.substring(0, index), Theme.font(text.toString()));
    }

    /**
     * Every user edit ends here; setText does not.
     */
    protected void changed() {
        repaint();
        if (onChange != null) {
            onChange.run();
        }
    }

    private boolean hasSelection() {
        return caret != anchor;
    }

    /**
     * Removes the selected range and collapses both indices to its start.
     */
    private void deleteSelection() {
        int from = Math.min(caret, anchor);
        int to = Math.max(caret, anchor);
        text.delete(from, to);
        anchor = caret = from;
    }

    private String selection() {
        return text.substring(Math.min(caret, anchor), Math.max(caret, anchor));
    }

    /**
     * Filters the input, replaces any selection, then inserts as much as fits under maxLength at
     * the caret.
     */
    protected void insert(String input) {
        StringBuilder clean = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Drops control characters below 0x20 and 0x7F, plus anything outside allowed when it
            // is set.
            if (c >= 0x20 && c != 0x7F && (allowed == null || allowed.indexOf(c) >= 0)) {
                clean.append(c);
            }
        }
        // Input that is filtered down to nothing returns before touching the selection.
        if (clean.length() == 0) {
            return;
        }
        // The selection is removed before room is computed, so replacing selected text frees
        // space. For example, with maxLength 10 and 10 characters of which 3 are selected, room
        // becomes 3.
        if (hasSelection()) {
            deleteSelection();
        }
        int room = maxLength - text.length();
        if (room <= 0) {
            return;
        }
        // Example: maxLength 10, text 8 characters, pasting "abcd" gives room 2, so only "ab" is
        // inserted.
        if (clean.length() > room) {
            clean.setLength(room);
        }
        text.insert(caret, clean);
        anchor = caret += clean.length();
        changed();
    }

    private void moveCaret(int to, boolean extendSelection) {
        // Clamps to 0..length, so arrows at either end are harmless. Extending keeps the anchor
        // where it is.
        caret = Math.max(0, Math.min(text.length(), to));
        if (!extendSelection) {
            anchor = caret;
        }
        repaint();
    }

    public void selectAll() {
        anchor = 0;
        caret = text.length();
        repaint();
    }

    @Override
    public boolean keyPressed(int key, int modifiers) {
        // Bit 1 is read as shift (extends the selection with movement keys) and bit 2 as ctrl
        // (needed for the A/C/X/V shortcuts).
        boolean shift = (modifiers & 1) != 0;
        boolean ctrl = (modifiers & 2) != 0;
        switch (key) {
            case 3 -> moveCaret(caret - 1, shift); // left
            case 4 -> moveCaret(caret + 1, shift); // right
            case 7 -> moveCaret(0, shift); // home
            case 8 -> moveCaret(text.length(), shift); // end
            case 1 -> { // backspace
                if (hasSelection()) {
                    deleteSelection();
                    changed();
                } else if (caret > 0) {
                    // Pre-decrement removes the character before the caret and moves the caret
                    // onto its index.
                    text.deleteCharAt(--caret);
                    anchor = caret;
                    changed();
                }
            }
            case 2 -> { // delete
                if (hasSelection()) {
                    deleteSelection();
                    changed();
                } else if (caret < text.length()) {
                    // Forward delete keeps the caret in place; the anchor already equals it
                    // because there is no selection.
                    text.deleteCharAt(caret);
                    changed();
                }
            }
            case 9 -> { // enter
                if (onEnter == null) {
                    // With no handler, Enter stays unhandled so the caller can use it.
                    return false;
                }
                onEnter.run();
            }
            case 20 -> { // A
                if (!ctrl) {
                    return false;
                }
                selectAll();
            }
            case 21, 23 -> { // C, X
                if (!ctrl) {
                    return false;
                }
                // Without a selection or an attached page nothing is copied, but the key still
                // counts as handled. For cut (23), the text is removed after it is placed on the
                // clipboard.
                if (hasSelection() && page != null) {
                    page.root.platform.setClipboard(selection());
                    if (key == 23) {
                        deleteSelection();
                        changed();
                    }
                }
            }
            case 22 -> { // V
                if (!ctrl) {
                    return false;
                }
                String clip = page == null ? null : page.root.platform.getClipboard();
                if (clip != null) {
                    // The clipboard text is trimmed and then goes through insert's filter, which
                    // strips any interior control characters such as line breaks.
                    insert(clip.trim());
                }
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(char c) {
        // Always reports the character as consumed, even when insert filtered it out.
        insert(String.valueOf(c));
        return true;
    }

    /**
     * Converts a mouse x into a text-space offset, then measures every prefix and returns the
     * character boundary nearest to it.
     */
    private int indexAt(int mx) {
        int target = mx - x - PADDING + scroll;
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i <= text.length(); i++) {
            int d = Math.abs(widthTo(i) - target);
            // The strict comparison keeps the earlier boundary on a tie.
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }

    @Override
    public void mousePressed(int mx, int my, boolean doubleClick) {
        if (doubleClick) {
            selectAll();
        } else {
            moveCaret(indexAt(mx), false);
        }
    }

    @Override
    public void mouseDragged(int mx, int my) {
        moveCaret(indexAt(mx), true);
    }

    @Override
    public void focusLost() {
        // Collapses the selection at the caret and scrolls back to the start of the text.
        anchor = caret;
        scroll = 0;
        repaint();
    }

    @Override
    public void paint(Graphics2D g, boolean hovered, boolean focused) {
        Theme.paintField(g, x, y, w, h, enabled);

        int inner = innerWidth();
        int caretX = widthTo(caret);
        if (focused) {
            // Example: w 100 gives inner 92. A caretX of 120 with scroll 0 sets scroll to 28,
            // putting the caret on the right edge. Moving the caret back to 10 then sets scroll to
            // 10.
            if (caretX - scroll > inner) {
                scroll = caretX - inner;
            }
            if (caretX - scroll < 0) {
                scroll = caretX;
            }
        }

        Shape old = g.getClip();
        // The clip extends one pixel past the text area on each side so a caret on either edge
        // stays visible.
        g.clipRect(x + PADDING - 1, y + 1, inner + 2, h - 2);
        int textX = x + PADDING - scroll;
        if (focused && hasSelection()) {
            int from = widthTo(Math.min(caret, anchor));
            int to = widthTo(Math.max(caret, anchor));
            g.setColor(Theme.SELECTION);
            g.fillRect(textX + from, y + 3, to - from, h - 6);
        }
        Theme.drawText(g, text.toString(), textX, y, h, enabled ? Theme.TEXT : Theme.TEXT_DISABLED);
        // The text is drawn a second time in white, clipped to the highlight, so selected glyphs
        // contrast with the selection color.
        if (focused && hasSelection()) {
            int from = widthTo(Math.min(caret, anchor));
            int to = widthTo(Math.max(caret, anchor));
            Shape clip = g.getClip();
            g.clipRect(textX + from, y, to - from, h);
            Theme.drawText(g, text.toString(), textX, y, h, Color.WHITE);
            g.setClip(clip);
        }
        // The blink phase comes from the root's caret tick counter.
        if (focused && page != null && page.root.caretVisible()) {
            g.setColor(Theme.TEXT);
            g.drawLine(textX + caretX, y + 3, textX + caretX, y + h - 4);
        }
        // Restores the clip saved before any of this method's clipping.
        g.setClip(old);
    }
}
