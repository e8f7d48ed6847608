// Stand-in of Minecraft's tile entity renderer base TileEntityRenderer (1.14.4 to 1.16.5; legacy group).
package net.minecraft.client.renderer.tileentity;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.renderer.IRenderTypeBuffer;

/**
 * T is unbounded and the class is concrete here; Minecraft's bounds T by TileEntity and its
 * dispatcher-taking form is abstract.
 */
public class TileEntityRenderer<T> {
    private TileEntityRendererDispatcher dispatcher;

    /** The 1.14.4 form. */
    public TileEntityRenderer() {
    }

    /** The 1.15.2 to 1.16.5 form. */
    public TileEntityRenderer(TileEntityRendererDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void func_147497_a(TileEntityRendererDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** Draws the tile entity (1.14.4). */
    public void func_199341_a(T tile, double x, double y, double z, float partialTicks, int destroyStage) {
    }

    /** Draws the tile entity (1.15.2 to 1.16.5). */
    public void func_225616_a_(T tile, float partialTicks, MatrixStack pose, IRenderTypeBuffer buffers, int light,
            int overlay) {
    }

    /** Whether it is drawn regardless of distance. */
    public boolean func_188185_a(T tile) {
        return false;
    }
}
