// Stand-in of Minecraft's camera render state (1.21.10 and 1.21.11 form of the 1.21.10 to 26.3 group).
package net.minecraft.client.renderer.state;

public class CameraRenderState {
}
