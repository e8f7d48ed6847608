/*
 * Static painting helpers shared by the dialog's widgets. They provide color constants, a font
 * choice that switches to a fallback face when the preferred one cannot display a string, and text
 * measurement and placement. Each remaining routine fills one kind of control at the given
 * coordinates. A second set of measurement methods uses a private 1x1 scratch image, so widths can
 * be computed outside a paint call. Painters set the paint, color, font or stroke on the given
 * Graphics2D, and only the close button restores what it changed, so callers set their own color
 * and font before drawing further.
 */
package obvino.obvino_sign.core.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;

/**
 * Colors, fonts and painting primitives for the dialog's XP-style window and its widgets.
 */
public final class Theme {
    /**
     * Together these define the chrome: the title bar gradient covers TITLE_HEIGHT rows, and the
     * face leaves BORDER pixels of frame on the left, right and bottom.
     */
    public static final int TITLE_HEIGHT = 28;
    public static final int BORDER = 3;

    public static final Color FACE = new Color(0xECE9D8);
    public static final Color TEXT = Color.BLACK;
    public static final Color TEXT_DISABLED = new Color(0xACA899);
    public static final Color FIELD_BORDER = new Color(0x7F9DB9);
    public static final Color FIELD_DISABLED = new Color(0xF5F4EA);
    public static final Color SELECTION = new Color(0x316AC5);
    public static final Color GROUP_BORDER = new Color(0xD0D0BF);
    public static final Color GROUP_TITLE = new Color(0x0046D5);
    public static final Color ERROR_TEXT = new Color(0xC00000);

    private static final Color FRAME = new Color(0x0831D9);
    private static final Color BUTTON_BORDER = new Color(0x003C74);
    private static final Color BUTTON_BORDER_DISABLED = new Color(0xC9C7BA);
    private static final Color BUTTON_HOVER = new Color(0xE5971F);
    private static final Color BUTTON_DEFAULT = new Color(0x89ADE4);
    private static final Color SCROLL_TRACK = new Color(0xF3F1EC);
    private static final Color SCROLL_THUMB = new Color(0xC3D5FD);
    private static final Color SCROLL_BORDER = new Color(0x98B1E4);

    // Title bar gradient stops and colors.
    private static final float[] TITLE_STOPS = {0f, 0.08f, 0.40f, 0.88f, 0.95f, 1f};
    /**
     * Each color belongs to the TITLE_STOPS fraction at the same index, so the two arrays must
     * keep equal length for LinearGradientPaint.
     */
    private static final Color[] TITLE_COLORS = {
            new Color(0x0997FF), new Color(0x0053EE), new Color(0x0050EE),
            new Color(0x0066FF), new Color(0x005BFF), new Color(0x003DD7)};

    // Tahoma where it can display the text; otherwise a fallback face that has the glyphs.
    private static final Font FONT = new Font("Tahoma", Font.PLAIN, 11);
    private static final Font FONT_FALLBACK = new Font("Dialog", Font.PLAIN, 11);
    private static final Font TITLE_FONT = new Font("Trebuchet MS", Font.BOLD, 13);
    private static final Font TITLE_FONT_FALLBACK = new Font("Dialog", Font.BOLD, 13);

    private Theme() {
    }

    /**
     * canDisplayUpTo returns a negative value only when every character can be shown; otherwise
     * the fallback face is used. A null string gets the primary font.
     */
    public static Font font(String s) {
        return s == null || FONT.canDisplayUpTo(s) < 0 ? FONT : FONT_FALLBACK;
    }

    private static Font titleFont(String s) {
        return TITLE_FONT.canDisplayUpTo(s) < 0 ? TITLE_FONT : TITLE_FONT_FALLBACK;
    }

    /**
     * Picks the font from the string itself, the same choice drawText makes, so measured and drawn
     * widths agree.
     */
    public static int textWidth(Graphics2D g, String s) {
        return g.getFontMetrics(font(s)).stringWidth(s);
    }

    /**
     * A graphics context of a 1x1 image, kept only for font metrics so widths can be measured
     * without a real surface.
     */
    private static final Graphics2D SCRATCH = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

    public static int textWidth(String s) {
        return textWidth(SCRATCH, s);
    }

    /**
     * Measures with a caller-chosen font. TextField uses this to measure a prefix in the font of
     * its whole text.
     */
    public static int textWidth(String s, Font font) {
        return SCRATCH.getFontMetrics(font).stringWidth(s);
    }

    // Draws the text vertically centered within the given height.
    public static void drawText(Graphics2D g, String s, int x, int y, int h, Color color) {
        if (s == null || s.isEmpty()) {
            return;
        }
        Font font = font(s);
        FontMetrics fm = g.getFontMetrics(font);
        g.setFont(font);
        g.setColor(color);
        // Baseline formula: for h 20, a font height of 14 and an ascent of 11, the baseline lands
        // at y + 3 + 11 = y + 14, which centers the line box.
        g.drawString(s, x, y + (h - fm.getHeight()) / 2 + fm.getAscent());
    }

    public static void drawTextCentered(Graphics2D g, String s, int x, int y, int w, int h, Color color) {
        // Shifts x by half the unused width; text wider than w gets a negative offset and
        // overhangs both sides equally.
        drawText(g, s, x + (w - textWidth(g, s)) / 2, y, h, color);
    }

    /**
     * Returns the string unchanged when it fits or is null. Otherwise it appends "..." to the
     * longest prefix that still fits.
     */
    public static String ellipsize(Graphics2D g, String s, int maxWidth) {
        if (s == null || textWidth(g, s) <= maxWidth) {
            return s;
        }
        String suffix = "...";
        int length = s.length();
        // Drops one character per step. If even "..." alone is too wide, length reaches 0 and
        // "..." is returned anyway.
        while (length > 0 && textWidth(g, s.substring(0, length) + suffix) > maxWidth) {
            length--;
        }
        return s.substring(0, length) + suffix;
    }

    /** Rectangle with only the top corners rounded. */
    private static Shape topRounded(float x, float y, float w, float h, float r) {
        Path2D.Float path = new Path2D.Float();
        // Starts at the bottom-left and runs clockwise. Each quadTo uses the corner itself as
        // control point, and the two bottom corners stay square.
        path.moveTo(x, y + h);
        path.lineTo(x, y + r);
        path.quadTo(x, y, x + r, y);
        path.lineTo(x + w - r, y);
        path.quadTo(x + w, y, x + w, y + r);
        path.lineTo(x + w, y + h);
        path.closePath();
        return path;
    }

    /**
     * Paints in layers: the frame color fills the whole shape, the gradient title bar covers the
     * top, and the face color fills the body inside the border.
     */
    public static void paintWindow(Graphics2D g, int w, int h, String title, int closeState) {
        g.setColor(FRAME);
        g.fill(topRounded(0, 0, w, h, 8));

        g.setPaint(new LinearGradientPaint(0, 0, 0, TITLE_HEIGHT, TITLE_STOPS, TITLE_COLORS));
        g.fill(topRounded(0, 0, w, TITLE_HEIGHT, 8));

        g.setColor(FACE);
        g.fillRect(BORDER, TITLE_HEIGHT, w - BORDER * 2, h - TITLE_HEIGHT - BORDER);

        // Title text with a one-pixel drop shadow.
        Font titleFont = titleFont(title);
        FontMetrics fm = g.getFontMetrics(titleFont);
        int ty = (TITLE_HEIGHT - fm.getHeight()) / 2 + fm.getAscent();
        g.setFont(titleFont);
        g.setColor(new Color(0x0A1883));
        // The shadow goes one pixel right and down; the white text drawn after it covers it except
        // along those edges.
        g.drawString(title, 9, ty + 1);
        g.setColor(Color.WHITE);
        g.drawString(title, 8, ty);

        // The literal 4 must stay equal to CLOSE_Y, which UiRoot uses to hit-test the button.
        paintCloseButton(g, closeX(w), 4, closeState);
    }

    public static final int CLOSE_SIZE = 21;
    public static final int CLOSE_Y = 4;

    public static int closeX(int w) {
        // With the dialog width of 548 this puts the button's left edge at 548 - 21 - 6 = 521.
        return w - CLOSE_SIZE - 6;
    }

    private static void paintCloseButton(Graphics2D g, int x, int y, int state) {
        // State 2 picks the pressed colors, 1 the hovered colors, and anything else the normal
        // ones.
        Color top = state == 2 ? new Color(0xB5320F) : state == 1 ? new Color(0xF1836A) : new Color(0xE7755A);
        Color bottom = state == 2 ? new Color(0x8E2A0E) : state == 1 ? new Color(0xDB4A26) : new Color(0xC3391B);
        g.setPaint(new GradientPaint(0, y, top, 0, y + CLOSE_SIZE, bottom));
        g.fillRoundRect(x, y, CLOSE_SIZE, CLOSE_SIZE, 6, 6);
        g.setColor(Color.WHITE);
        g.drawRoundRect(x, y, CLOSE_SIZE - 1, CLOSE_SIZE - 1, 6, 6);
        g.setStroke(new BasicStroke(2f));
        g.drawLine(x + 6, y + 6, x + CLOSE_SIZE - 7, y + CLOSE_SIZE - 7);
        g.drawLine(x + CLOSE_SIZE - 7, y + 6, x + 6, y + CLOSE_SIZE - 7);
        // Puts the stroke back to 1 pixel so later outlines on the shared Graphics2D are not drawn
        // 2 pixels wide.
        g.setStroke(new BasicStroke(1f));
    }

    /**
     * State 3 disables the button, 2 draws it pressed and 1 hovered. The primary flag adds the
     * default-button ring only while not disabled.
     */
    public static void paintButton(Graphics2D g, int x, int y, int w, int h, String label, int state, boolean primary) {
        boolean disabled = state == 3;
        if (state == 2) {
            g.setPaint(new GradientPaint(0, y, new Color(0xD6D0C5), 0, y + h, new Color(0xECEBE5)));
        } else {
            g.setPaint(new GradientPaint(0, y, Color.WHITE, 0, y + h, disabled ? FIELD_DISABLED : new Color(0xD6D0C5)));
        }
        g.fillRoundRect(x, y, w, h, 6, 6);
        // Hover takes precedence, so a hovered primary button shows the hover ring instead of the
        // default ring.
        if (!disabled && state == 1) {
            g.setColor(BUTTON_HOVER);
            g.drawRoundRect(x + 1, y + 1, w - 3, h - 3, 4, 4);
        } else if (!disabled && primary) {
            g.setColor(BUTTON_DEFAULT);
            g.drawRoundRect(x + 1, y + 1, w - 3, h - 3, 4, 4);
        }
        g.setColor(disabled ? BUTTON_BORDER_DISABLED : BUTTON_BORDER);
        g.drawRoundRect(x, y, w - 1, h - 1, 6, 6);

        if (label != null) {
            // A pressed label moves one pixel right and down to suggest depth.
            int drop = state == 2 ? 1 : 0;
            drawTextCentered(g, label, x + drop, y + drop, w, h, disabled ? TEXT_DISABLED : TEXT);
        }
    }

    /** Spinner half-button: shaded face with a small triangle. */
    public static void paintSpinButton(Graphics2D g, int x, int y, int w, int h, boolean up, boolean pressed, boolean enabled) {
        g.setPaint(pressed ? new GradientPaint(0, y, new Color(0xB9C9EF), 0, y + h, new Color(0xDCE5FB))
                : new GradientPaint(0, y, new Color(0xE6EEFC), 0, y + h, new Color(0xC1D2F8)));
        g.fillRect(x, y, w, h);
        g.setColor(enabled ? SCROLL_BORDER : BUTTON_BORDER_DISABLED);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(enabled ? new Color(0x4D6185) : TEXT_DISABLED);
        // The three runs are 1, 3 and 5 pixels wide. For up the narrowest sits at cy - 1 and they
        // widen downward; for down the order flips.
        int cx = x + w / 2;
        int cy = y + h / 2;
        for (int i = 0; i < 3; i++) { // triangle built from horizontal runs
            int ly = up ? cy - 1 + i : cy + 1 - i;
            g.drawLine(cx - i, ly, cx + i, ly);
        }
    }

    /**
     * Fills the background, then outlines it inside the w x h box; text and caret are left to the
     * caller.
     */
    public static void paintField(Graphics2D g, int x, int y, int w, int h, boolean enabled) {
        g.setColor(enabled ? Color.WHITE : FIELD_DISABLED);
        g.fillRect(x, y, w, h);
        g.setColor(FIELD_BORDER);
        g.drawRect(x, y, w - 1, h - 1);
    }

    public static void paintGroup(Graphics2D g, int x, int y, int w, int h, String text) {
        g.setColor(GROUP_BORDER);
        // The outline starts 6 pixels down so the title strip sits across its top edge.
        g.drawRoundRect(x, y + 6, w - 1, h - 7, 6, 6);
        if (text != null && !text.isEmpty()) {
            int tw = textWidth(g, text);
            g.setColor(FACE);
            // This face-colored strip hides the outline behind the title, leaving 3 pixels of gap
            // either side of the text drawn at x + 10.
            g.fillRect(x + 7, y, tw + 6, 13);
            drawText(g, text, x + 10, y, 13, GROUP_TITLE);
        }
    }

    public static void paintScrollBar(Graphics2D g, int x, int y, int w, int h, int thumbY, int thumbH) {
        g.setColor(SCROLL_TRACK);
        g.fillRect(x, y, w, h);
        g.setColor(GROUP_BORDER);
        g.drawLine(x, y, x, y + h - 1);
        // A non-positive thumb height paints only the track and its left line.
        if (thumbH <= 0) {
            return;
        }
        g.setColor(SCROLL_THUMB);
        g.fillRoundRect(x + 2, thumbY, w - 3, thumbH, 4, 4);
        g.setColor(SCROLL_BORDER);
        g.drawRoundRect(x + 2, thumbY, w - 4, thumbH - 1, 4, 4);
    }
}
