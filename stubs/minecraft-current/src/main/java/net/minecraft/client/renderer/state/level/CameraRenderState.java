// Stand-in of Minecraft's camera render state (26.1 and later form of the 1.21.10 to 26.3 group).
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.culling.Frustum;

public class CameraRenderState {
    public Frustum cullFrustum;
}
