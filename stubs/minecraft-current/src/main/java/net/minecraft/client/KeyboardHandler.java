// Stand-in of Minecraft's keyboard handler (1.21.10 to 26.3 group): the clipboard.
package net.minecraft.client;

public class KeyboardHandler {
    /**
     * The clipboard is kept in memory here, starting empty, not read from the system clipboard as
     * the game does.
     */
    private volatile String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text;
    }
}
