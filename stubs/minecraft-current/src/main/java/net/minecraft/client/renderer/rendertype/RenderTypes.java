// Stand-in of Minecraft's render types (1.21.11 to 26.3 form of the 1.21.10 to 26.3 group).
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/**
 * text makes a new instance on every call, whereas Minecraft's caches one per texture.
 */
public final class RenderTypes {
    private RenderTypes() {
    }

    public static RenderType text(Identifier texture) {
        return new RenderType(texture);
    }
}
