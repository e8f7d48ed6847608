// Stand-in of Minecraft's RenderType (1.15.2 to 1.16.5; legacy group).
package net.minecraft.client.renderer;

import net.minecraft.util.ResourceLocation;

public class RenderType {
    /** The render type of a texture. */
    public static RenderType func_228658_l_(ResourceLocation texture) {
        // Null here, not a render type.
        return null;
    }
}
