/*
 * Takes over drawing a sign item only when ItemSignFinder can build a sign image from the stack.
 * It then draws that image with SignItemDraw according to where the item appears. Stacks without
 * sign text return false from handleRenderType and are left to normal item rendering.
 */
package obvino.obvino_sign.forge.mc1_7_10;

import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.item.ItemStack;
import net.minecraftforge.client.IItemRenderer;

/**
 * Renders sign items that carry sign text through Forge's {@link IItemRenderer} hook.
 */
final class ForgeItemSignRenderer implements IItemRenderer {
    @Override
    public boolean handleRenderType(ItemStack item, IItemRenderer.ItemRenderType type) {
        return ItemSignFinder.find(item) != null;
    }

    @Override
    public boolean shouldUseRenderHelper(IItemRenderer.ItemRenderType type, ItemStack item,
            IItemRenderer.ItemRendererHelper helper) {
        // Asks Forge to apply its rotation and bobbing helpers for these items; every other helper
        // is declined.
        return helper == IItemRenderer.ItemRendererHelper.ENTITY_ROTATION
                || helper == IItemRenderer.ItemRendererHelper.ENTITY_BOBBING;
    }

    @Override
    public void renderItem(IItemRenderer.ItemRenderType type, ItemStack item, Object... data) {
        SignImage image = ItemSignFinder.find(item);
        if (image == null) {
            return;
        }
        // Inventory, held (first- or third-person) and dropped items each get their own draw; any
        // other render type draws nothing.
        switch (type) {
            case INVENTORY:
                SignItemDraw.drawInGui(image, 0f, 0f, 0f);
                break;
            case EQUIPPED:
            case EQUIPPED_FIRST_PERSON:
                SignItemDraw.drawEquipped(image);
                break;
            case ENTITY:
                SignItemDraw.drawEntity(image);
                break;
            default:
                break;
        }
    }
}
