// Stand-in of Minecraft's mouse button event (1.21.10 to 26.3 group).
package net.minecraft.client.input;

public record MouseButtonEvent(int button) {
}
