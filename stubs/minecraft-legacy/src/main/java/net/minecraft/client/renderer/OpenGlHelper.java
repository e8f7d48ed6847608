// Stand-in of Minecraft's OpenGlHelper (1.7.10 to 1.12.2; legacy group): the lightmap texture unit.
package net.minecraft.client.renderer;

public class OpenGlHelper {
    /** The lightmap texture unit. */
    public static int field_77476_b;

    /** Sets the lightmap coordinates of a texture unit. */
    public static void func_77475_a(int unit, float u, float v) {
    }
}
