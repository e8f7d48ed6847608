// Stand-in of Minecraft's material (26.2 and later form of the 1.21.10 to 26.3 group).
package net.minecraft.client.resources.model.sprite;

public class Material {
    public static class Baked {
    }
}
