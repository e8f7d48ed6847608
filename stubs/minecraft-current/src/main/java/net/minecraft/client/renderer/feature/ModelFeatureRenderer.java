// Stand-in of Minecraft's model feature renderer (1.21.10 to 26.3 group): its crumbling overlay type.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    public static final class CrumblingOverlay {
    }
}
