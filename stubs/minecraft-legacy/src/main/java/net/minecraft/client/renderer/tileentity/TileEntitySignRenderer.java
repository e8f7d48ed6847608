// Stand-in of Minecraft's sign renderer TileEntitySignRenderer (1.7.10 to 1.12.2; legacy group):
// the draw method in each version's form.
package net.minecraft.client.renderer.tileentity;

import net.minecraft.tileentity.TileEntitySign;

/**
 * Extends no renderer base and draws nothing here, unlike Minecraft's, which draws the board and
 * text.
 */
public class TileEntitySignRenderer {
    private TileEntityRendererDispatcher dispatcher;

    public void func_147497_a(TileEntityRendererDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** Draws the sign (1.7.10). */
    public void func_147500_a(TileEntitySign sign, double x, double y, double z, float partialTicks) {
    }

    /** Draws the sign (1.8). */
    public void func_180541_a(TileEntitySign sign, double x, double y, double z, float partialTicks, int destroyStage) {
    }

    /** Draws the sign (1.8.8 to 1.11.2). */
    public void func_180535_a(TileEntitySign sign, double x, double y, double z, float partialTicks, int destroyStage) {
    }

    /** Draws the sign (1.12 to 1.12.2). */
    public void func_192841_a(TileEntitySign sign, double x, double y, double z, float partialTicks, int destroyStage,
            float alpha) {
    }
}
