/*
 * Draws one line of text, cut to the widget width by Theme.ellipsize. It uses the chosen colour,
 * or the disabled colour when the label is not enabled.
 */
package obvino.obvino_sign.core.ui;

import java.awt.Color;
import java.awt.Graphics2D;

/** A single line of text. */
public class Label extends Widget {

    private String text;
    private Color color = Theme.TEXT;

    public Label(String text) {
        this.text = text;
    }

    /** Changes the text and colour (repaints only when either actually changed). */
    public void setText(String newText, Color newColor) {
        // Null is stored as empty text, so a repeated null call counts as unchanged and is
        // skipped.
        if (newText == null) newText = "";
        if (newText.equals(text) && newColor.equals(color)) return;
        text = newText;
        color = newColor;
        repaint();
    }

    public void setText(String newText) {
        setText(newText, Theme.TEXT);
    }

    @Override
    public void paint(Graphics2D g, boolean hover, boolean focused) {
        Theme.drawText(g, Theme.ellipsize(g, text, w), x, y, h, enabled ? color : Theme.TEXT_DISABLED);
    }
}
