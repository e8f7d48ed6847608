/*
 * For each stack, ItemSignFinder decides the path. A stack with a SignImage is drawn through
 * SignItemDraw; any other stack goes unchanged to the vanilla super method. VanillaInstaller
 * places one shared instance into the entity render map and the GUI slots.
 */
package obvino.obvino_sign.forge.mc1_7_10;

import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.item.ItemStack;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * {@code RenderItem} that draws the sign image for item stacks carrying one,
 * in GUI slots and as dropped entities, and falls back to vanilla otherwise.
 */
final class VanillaRenderItem extends RenderItem {

    @Override
    public void func_77015_a(FontRenderer fr, TextureManager tm, ItemStack stack, int x, int y) {
        // The inherited field_77023_b is passed as the z level for the GUI translate.
        SignImage image = ItemSignFinder.find(stack);
        if (image != null) SignItemDraw.drawInGui(image, x, y, field_77023_b);
        else super.func_77015_a(fr, tm, stack, x, y);
    }

    @Override
    public void func_82406_b(FontRenderer fr, TextureManager tm, ItemStack stack, int x, int y) {
        SignImage image = ItemSignFinder.find(stack);
        // Same routing as func_77015_a, so both GUI paths draw image stacks the same way.
        if (image != null) SignItemDraw.drawInGui(image, x, y, field_77023_b);
        else super.func_82406_b(fr, tm, stack, x, y);
    }

    /** Dropped signs: fixed pose when {@code field_82407_g} is set, otherwise spinning about Y. */
    @Override
    public void func_76986_a(EntityItem entityItem, double x, double y, double z, float yaw, float partialTicks) {
        ItemStack stack = entityItem.func_92059_d();
        SignImage image = ItemSignFinder.find(stack);
        if (image != null) {
            GL11.glPushMatrix();
            // Translated before scaling, so x, y and z stay in world units.
            GL11.glTranslatef((float) x, (float) y, (float) z);
            // Rescaling normals keeps lighting correct under the uniform scales below. It is
            // disabled again after drawing.
            GL11.glEnable(GL12.GL_RESCALE_NORMAL);
            // Fixed pose: scaled down, lowered by 0.05, and turned 180 degrees about Y.
            if (RenderItem.field_82407_g) {
                GL11.glScalef(0.5128205f, 0.5128205f, 0.5128205f);
                GL11.glTranslatef(0.0f, -0.05f, 0.0f);
                GL11.glRotatef(180.0f, 0.0f, 1.0f, 0.0f);
            } else {
                // The angle grows by 1/20 per tick from the entity's own offset; for example, at
                // field_70292_b 40 with offset 0 it is 2.0 before the multiplication below.
                float spin = (entityItem.field_70292_b + partialTicks) / 20.0f + entityItem.field_70290_d;
                GL11.glScalef(0.5f, 0.5f, 0.5f);
                GL11.glRotatef(spin * 57.295776f, 0.0f, 1.0f, 0.0f);
            }
            SignItemDraw.drawEntity(image);
            GL11.glDisable(GL12.GL_RESCALE_NORMAL);
            GL11.glPopMatrix();
        } else {
            super.func_76986_a(entityItem, x, y, z, yaw, partialTicks);
        }
    }
}
