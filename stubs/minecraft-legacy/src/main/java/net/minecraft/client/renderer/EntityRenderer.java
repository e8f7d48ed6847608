// Stand-in of Minecraft's EntityRenderer (1.7.10 to 1.12.2; legacy group): the lightmap switches and
// the item renderer the 1.7.10 adapter finds by type.
package net.minecraft.client.renderer;

public class EntityRenderer {
    private ItemRenderer itemRenderer;

    /** Enables the lightmap (1.7.10). */
    public void func_78463_b(double partialTicks) {
    }

    /** Disables the lightmap (1.7.10). */
    public void func_78483_a(double partialTicks) {
    }

    /** Enables the lightmap (1.8 on). */
    public void func_180436_i() {
    }

    /** Disables the lightmap (1.8 on). */
    public void func_175072_h() {
    }
}
