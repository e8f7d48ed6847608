// Stand-in of Minecraft's entity render manager (1.7.10 to 1.12.2; legacy group): its renderer map
// and item renderer, which the 1.7.10 adapter finds by type.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.ItemRenderer;

public class RenderManager {
    /**
     * Null in this stub; Minecraft creates the instance.
     */
    public static RenderManager field_78727_a;

    private final Map<Class<?>, Object> renderers = new HashMap<>();
    private ItemRenderer itemRenderer;
}
