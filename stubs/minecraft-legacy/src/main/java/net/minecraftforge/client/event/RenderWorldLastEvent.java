// Stand-in of Forge's RenderWorldLastEvent (1.7.10 to 1.12.2; legacy group), posted after the world is
// drawn (the host example draws no frames, so it never posts it).
package net.minecraftforge.client.event;

public class RenderWorldLastEvent {
}
