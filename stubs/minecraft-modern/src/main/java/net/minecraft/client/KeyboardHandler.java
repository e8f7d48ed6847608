// Stand-in of Minecraft's keyboard handler (1.17.1 to 1.21.8 group).
package net.minecraft.client;

public class KeyboardHandler {

    /**
     * Kept in memory; the game uses the system clipboard.
     */
    private String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    public String m_90876_() {
        return getClipboard();
    }

    public void setClipboard(String text) {
        clipboard = text;
    }

    public void m_90911_(String text) {
        setClipboard(text);
    }
}
