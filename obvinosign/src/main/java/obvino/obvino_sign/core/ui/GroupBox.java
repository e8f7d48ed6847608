package obvino.obvino_sign.core.ui;

import java.awt.Graphics2D;

/** A titled, non-interactive frame that groups related controls. */
public class GroupBox extends Widget {

    private final String title;

    public GroupBox(String title) {
        this.title = title;
    }

    /**
     * Reports no point as inside, even within its bounds; the frame is drawn but never hit.
     */
    @Override
    public boolean contains(int mx, int my) {
        return false;                       // pure decoration: never receives input
    }

    @Override
    public void paint(Graphics2D g, boolean hover, boolean focused) {
        Theme.paintGroup(g, x, y, w, h, title);
    }
}
