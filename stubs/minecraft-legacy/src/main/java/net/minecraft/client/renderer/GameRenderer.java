// Stand-in of Minecraft's GameRenderer (1.15.2 to 1.16.5; legacy group).
package net.minecraft.client.renderer;

public class GameRenderer {
    private final ActiveRenderInfo camera = new ActiveRenderInfo();

    /** The camera. */
    public ActiveRenderInfo func_215316_n() {
        return camera;
    }
}
