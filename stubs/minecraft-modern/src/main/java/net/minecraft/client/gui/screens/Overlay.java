// Stand-in of Minecraft's loading overlay (1.17.1 to 1.21.8 group).
package net.minecraft.client.gui.screens;

public class Overlay {
}
