// Stand-in of Minecraft's Matrix4f (1.16.1 to 1.16.5; legacy group), the later name of
// net.minecraft.client.renderer.Matrix4f, which it extends.
package net.minecraft.util.math.vector;

public class Matrix4f extends net.minecraft.client.renderer.Matrix4f {
}
