// Stand-in of Minecraft's built-in item renderer ItemStackTileEntityRenderer (1.14.4 to 1.16.5; legacy
// group): the draw method in each version's form, and the instance the adapters find by type.
package net.minecraft.client.renderer.tileentity;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.model.ItemCameraTransforms;
import net.minecraft.item.ItemStack;

/**
 * Every draw method here is empty, while Minecraft's render the built-in item models.
 */
public class ItemStackTileEntityRenderer {
    public static final ItemStackTileEntityRenderer field_147719_a = new ItemStackTileEntityRenderer();

    /** Draws the stack (1.14.4). */
    public void func_179022_a(ItemStack stack) {
    }

    /** Draws the stack (1.15.2). */
    public void func_228364_a_(ItemStack stack, MatrixStack pose, IRenderTypeBuffer buffers, int light, int overlay) {
    }

    /** Draws the stack (1.16.1, 1.16.5). */
    public void func_239207_a_(ItemStack stack, ItemCameraTransforms.TransformType transform, MatrixStack pose,
            IRenderTypeBuffer buffers, int light, int overlay) {
    }
}
