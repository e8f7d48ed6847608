// Stand-in of Minecraft's keyboard listener (1.14.4 to 1.16.5; legacy group): its clipboard access.
package net.minecraft.client;

public class KeyboardListener {
    private String clipboard = "";

    public String func_197965_a() {
        // A field here, not the system clipboard.
        return clipboard;
    }

    public void func_197960_a(String text) {
        clipboard = text;
    }
}
