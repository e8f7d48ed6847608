// Stand-in of Minecraft's Matrix4f (1.15.2; legacy group); the 1.16 vector.Matrix4f extends it.
package net.minecraft.client.renderer;

public class Matrix4f {
}
