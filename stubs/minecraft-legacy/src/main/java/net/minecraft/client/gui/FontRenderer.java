// Stand-in of Minecraft's font renderer (1.7.10; legacy group).
package net.minecraft.client.gui;

public class FontRenderer {
}
