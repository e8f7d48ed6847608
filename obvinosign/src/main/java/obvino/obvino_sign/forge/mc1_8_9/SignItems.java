/*
 * Makes sign items that carry text in their NBT render through the mod's sign image. install wraps
 * the live item model mesher, swapped into RenderItem by reflection, and the shared tile-entity
 * item-stack renderer, each around the object it replaces. The instanceof checks mean repeat calls
 * change nothing once the wrappers are in place. find turns a stack's Text1 to Text4 tags into an
 * item sign image, and drawItem draws such an image in item space.
 */
package obvino.obvino_sign.forge.mc1_8_9;

import java.lang.reflect.Field;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemModelMesher;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.client.renderer.tileentity.TileEntityItemStackRenderer;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemSign;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagString;

import org.lwjgl.opengl.GL11;

final class SignItems {
    private SignItems() {}

    /**
     * Cached on first use; the field is located by its type, so its name is never needed.
     */
    private static Field itemModelMesherField;

    static void install() {
        install(Minecraft.func_71410_x()); // getMinecraft
    }

    static void install(Minecraft mc) {
        if (mc == null) return;
        RenderItem renderItem = mc.func_175599_af(); // getRenderItem
        if (renderItem == null) return;
        ItemModelMesher current = renderItem.func_175037_a(); // getItemModelMesher
        if (!(current instanceof SignItemModelMesher)) {
            if (itemModelMesherField == null) {
                itemModelMesherField = Reflect.fieldOfType(
                        RenderItem.class, ItemModelMesher.class);
            }
            Reflect.set(itemModelMesherField, renderItem, new SignItemModelMesher(current));
        }
        // The shared stack renderer is handled the same way: it is replaced only while it is not
        // already a SignItemStackRenderer, and the previous instance is handed to the wrapper.
        if (!(TileEntityItemStackRenderer.field_147719_a instanceof SignItemStackRenderer)) {
            TileEntityItemStackRenderer.field_147719_a = new SignItemStackRenderer(
                    TileEntityItemStackRenderer.field_147719_a); // instance
        }
    }

    static boolean isSign(Item item) {
        return item instanceof ItemSign || item == Items.field_151155_ap; // sign
    }

    static SignImage find(ItemStack stack) {
        if (stack == null) return null;
        NBTTagCompound root = stack.func_77978_p(); // getTagCompound
        if (root == null) return null;
        // Text is read from BlockEntityTag when that key holds a compound (type 10), else from the
        // root tag itself; e.g. {BlockEntityTag:{Text1:"a"}} gives the lines "a", "", "", "".
        NBTTagCompound tag = root.func_150297_b("BlockEntityTag", 10)
                ? root.func_74775_l("BlockEntityTag") : root; // hasKey, compound, getCompoundTag
        boolean has = false;
        String[] lines = new String[4];
        for (int i = 0; i < 4; i++) {
            String key = "Text" + (i + 1);
            if (tag.func_74764_b(key)) { // hasKey
                has = true;
                NBTBase v = tag.func_74781_a(key); // getTag
                // A non-string tag under a TextN key becomes its NBT text form, and a missing key
                // gives an empty line.
                if (v instanceof NBTTagString) lines[i] = ((NBTTagString) v).func_150285_a_(); // getString
                else lines[i] = v != null ? v.toString() : ""; // toString
            } else {
                lines[i] = "";
            }
        }
        // Null unless at least one TextN key exists, so a stack with none of them yields no image.
        return has ? MarumaSign.itemSign(lines) : null;
    }

    // Turns the image half a turn around the vertical axis through the block's center.
    static void drawItem(SignImage sign) {
        SignImage.Batch[] batches = sign.itemBatches(1d);
        // Without batches nothing is pushed, drawn or reported to MarumaSign.drawn.
        if (batches == null || batches.length == 0) return;
        GL11.glPushMatrix();
        GL11.glTranslated(0.5, 0.5, 0.5);
        GL11.glRotatef(180f, 0f, 1f, 0f);
        GL11.glTranslated(-0.5, -0.5, -0.5);
        SignDraw.drawBatches(batches);
        GL11.glPopMatrix();
        MarumaSign.drawn(sign);
    }
}
