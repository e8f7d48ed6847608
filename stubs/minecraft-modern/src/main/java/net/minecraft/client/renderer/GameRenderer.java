// Stand-in of Minecraft's game renderer (1.17.1 to 1.21.8 group).
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {

    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() {
        return mainCamera;
    }

    public Camera m_109153_() {
        return getMainCamera();
    }
}
