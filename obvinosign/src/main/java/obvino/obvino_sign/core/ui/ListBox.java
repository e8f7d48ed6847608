/*
 * Shows strings with at most one selected row, scrolled by top. A one-pixel border leaves a
 * content area h - 2 high, divided into 16-pixel rows. A scroll bar appears only when items
 * outnumber full rows. select keeps the selection inside the visible window and setTop keeps top
 * within 0..maxTop, and both repaint only on change. onSelect fires on a selection change,
 * onActivate on Enter or double click.
 */
package obvino.obvino_sign.core.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

/** A single-selection list with vertical scrolling. */
public class ListBox extends Widget {

    private static final int ROW_HEIGHT = 16;
    private static final int SCROLL_WIDTH = 15;

    private final List<String> items = new ArrayList<>();
    private int selected = -1;
    private int top;                                     // index of the first visible row

    private Runnable onSelect;
    private Runnable onActivate;                         // Enter / double click

    /** Mouse position offset inside the thumb while a drag is in progress, or -1. */
    private int dragOffset = -1;

    public ListBox onSelect(Runnable callback) {
        this.onSelect = callback;
        return this;
    }

    public ListBox onActivate(Runnable callback) {
        this.onActivate = callback;
        return this;
    }

    /** Replaces the entries; the selection and scroll position reset. */
    public void setItems(List<String> newItems) {
        items.clear();
        items.addAll(newItems);
        selected = -1;
        top = 0;
        repaint();
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public boolean focusable() {
        return enabled;
    }

    /** Number of full rows that fit in the content area. */
    private int visibleRows() {
        // Gives at least one row even for a tiny widget. For example, h = 268 gives 266 / 16 = 16
        // rows.
        return Math.max(1, (h - 2) / ROW_HEIGHT);
    }

    private int maxTop() {
        // With 20 items and 16 rows this is 4. With no more items than rows it is 0, so the list
        // cannot scroll.
        return Math.max(0, items.size() - visibleRows());
    }

    private boolean hasScrollBar() {
        return items.size() > visibleRows();
    }

    private void setTop(int newTop) {
        newTop = Math.max(0, Math.min(maxTop(), newTop));
        if (newTop != top) {
            top = newTop;
            repaint();
        }
    }

    private void select(int index) {
        // Out-of-range indices are clamped, so Up with no selection (index -2) selects row 0, and
        // Down at the end stays on the last row. An empty list clamps to 0 first, hence the reset
        // to -1.
        index = Math.max(0, Math.min(items.size() - 1, index));
        if (items.isEmpty()) index = -1;
        if (index == selected) return;

        selected = index;
        if (selected >= 0) {
            // Scrolls just enough to show the selection; one below the window becomes the bottom
            // row.
            if (selected < top) top = selected;
            if (selected >= top + visibleRows()) top = selected - visibleRows() + 1;
        }
        repaint();
        if (onSelect != null) onSelect.run();
    }

    // ---------------------------------------------------------------- Scrollbar geometry

    private int thumbHeight() {
        // The thumb takes the visible share of the track, at least 16 px. With h = 268 and 16 of
        // 32 rows visible it is 266 * 16 / 32 = 133.
        return Math.max(16, (h - 2) * visibleRows() / Math.max(1, items.size()));
    }

    private int thumbY() {
        int range = h - 2 - thumbHeight();
        // Maps top linearly onto the free track. When maxTop is 0 the thumb stays at the top,
        // which also avoids dividing by zero.
        return y + 1 + (maxTop() == 0 ? 0 : range * top / maxTop());
    }

    // ---------------------------------------------------------------- Input

    @Override
    public void mousePressed(int mx, int my, boolean doubleClick) {
        // The scroll bar zone is the rightmost SCROLL_WIDTH + 1 pixels. A click above or below the
        // thumb pages by one window, and a click on the thumb starts a drag.
        if (hasScrollBar() && mx >= x + w - SCROLL_WIDTH - 1) {
            int thumbY = thumbY();
            if (my < thumbY) setTop(top - visibleRows());
            else if (my >= thumbY + thumbHeight()) setTop(top + visibleRows());
            else dragOffset = my - thumbY;
            return;
        }

        int row = top + (my - y - 1) / ROW_HEIGHT;
        if (row >= 0 && row < items.size()) {
            select(row);
            if (doubleClick && onActivate != null) onActivate.run();
        }
    }

    @Override
    public void mouseDragged(int mx, int my) {
        if (dragOffset < 0) return;
        int range = h - 2 - thumbHeight();
        // A thumb that fills the whole track has nothing to drag.
        if (range <= 0) return;
        // Reverses thumbY: the thumb's new top within the track is scaled from range pixels to
        // 0..maxTop, then clamped by setTop.
        int relative = my - dragOffset - y - 1;
        setTop(Math.round(relative * (float) maxTop() / range));
    }

    @Override
    public void mouseReleased(int mx, int my) {
        dragOffset = -1;
    }

    @Override
    public boolean mouseScrolled(int amount) {
        // A positive amount moves toward the start of the list, and the event is always reported
        // as consumed.
        setTop(top - amount * 3);                // one notch scrolls three rows
        return true;
    }

    @Override
    public boolean keyPressed(int key, int modifiers) {
        switch (key) {
            case Key.UP:
                select(selected - 1);
                return true;
            case Key.DOWN:
                select(selected + 1);
                return true;
            case Key.PAGE_UP:
                select(selected - visibleRows());
                return true;
            case Key.PAGE_DOWN:
                select(selected + visibleRows());
                return true;
            case Key.HOME:
                select(0);
                return true;
            case Key.END:
                select(items.size() - 1);
                return true;
            case Key.ENTER:
                // Enter is consumed only when a row is selected and a handler exists; otherwise it
                // is reported as unhandled.
                if (selected >= 0 && onActivate != null) {
                    onActivate.run();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    // ---------------------------------------------------------------- Paint

    @Override
    public void paint(Graphics2D g, boolean hover, boolean focused) {
        Theme.paintField(g, x, y, w, h, enabled);

        boolean scrollBar = hasScrollBar();
        int rowWidth = w - 2 - (scrollBar ? SCROLL_WIDTH : 0);

        Shape clip = g.getClip();
        // The clip keeps the extra partial row and long text off the border and the scroll bar;
        // the saved clip is restored afterwards.
        g.clipRect(x + 1, y + 1, rowWidth, h - 2);

        int rows = visibleRows() + 1;            // draw a partial row at the bottom edge
        for (int row = 0; row < rows; row++) {
            int index = top + row;
            if (index >= items.size()) break;

            int rowY = y + 1 + row * ROW_HEIGHT;
            boolean isSelected = index == selected;

            if (isSelected) {
                // An unfocused list keeps its selection visible too, just in a softer colour.
                g.setColor(focused ? Theme.SELECTION : Theme.GROUP_BORDER);
                g.fillRect(x + 1, rowY, rowWidth, ROW_HEIGHT);
            }

            Color text = isSelected && focused ? Color.WHITE : Theme.TEXT;
            Theme.drawText(g, Theme.ellipsize(g, items.get(index), rowWidth - 8),
                    x + 5, rowY, ROW_HEIGHT, text);
        }
        g.setClip(clip);

        if (scrollBar) {
            Theme.paintScrollBar(g, x + w - SCROLL_WIDTH - 1, y + 1, SCROLL_WIDTH,
                    h - 2, thumbY(), thumbHeight());
        }
    }
}
