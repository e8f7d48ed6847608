// Stand-in of Minecraft's key event (1.21.10 to 26.3 group).
package net.minecraft.client.input;

public record KeyEvent(int key, int modifiers) {
}
