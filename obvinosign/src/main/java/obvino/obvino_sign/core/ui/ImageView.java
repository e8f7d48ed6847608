/*
 * Holds one image or a placeholder text and repaints its page only when either actually changes.
 * paint draws the field first, then either the centred, ellipsized placeholder or the image fitted
 * inside a 2-pixel border.
 */
package obvino.obvino_sign.core.ui;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/** Shows a picture scaled to fit its bounds, keeping its aspect ratio, or a placeholder text. */
public class ImageView extends Widget {

    private BufferedImage image;
    private String placeholder = "";

    public void setImage(BufferedImage value) {
        if (value == image) return;
        image = value;
        repaint();
    }

    public void setPlaceholder(String text) {
        if (text == null) text = "";
        if (text.equals(placeholder)) return;
        placeholder = text;
        repaint();
    }

    @Override
    public void paint(Graphics2D g, boolean hover, boolean focused) {
        Theme.paintField(g, x, y, w, h, enabled);
        BufferedImage shown = image;
        if (shown == null) {
            Theme.drawTextCentered(g, Theme.ellipsize(g, placeholder, w - 8), x, y, w, h, Theme.TEXT_DISABLED);
            return;
        }
        // Fits inside the border; small pictures are scaled up too, so the preview is never tiny.
        int innerW = w - 4;
        int innerH = h - 4;
        // Example: bounds 204 by 104 give an inner area of 200 by 100; a 50x50 picture scales by
        // min(4, 2) = 2 to 100x100 and is drawn 50 pixels in from the inner left edge.
        double scale = Math.min(innerW / (double) shown.getWidth(), innerH / (double) shown.getHeight());
        int dw = Math.max(1, (int) Math.round(shown.getWidth() * scale));
        int dh = Math.max(1, (int) Math.round(shown.getHeight() * scale));
        // The previous hint is put back only when one was set, so widgets painted afterwards keep
        // their interpolation.
        Object hint = g.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(shown, x + 2 + (innerW - dw) / 2, y + 2 + (innerH - dh) / 2, dw, dh, null);
        if (hint != null) g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
    }
}
