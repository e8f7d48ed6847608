package obvino.obvino_sign.forge.mc1_8;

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

/**
 * Lets sign items display their sign image: wraps the item model mesher and the
 * TileEntityItemStackRenderer instance. Installing is idempotent, so it can be repeated.
 */
final class SignItems {
    /**
     * Looked up once by field type and reused on later installs.
     */
    private static Field itemModelMesherField;

    private SignItems() {
    }

    /** installs the item model mesher / stack renderer wrappers; idempotent. */
    static void install() {
        install(Minecraft.func_71410_x());
    }

    /**
     * Each wrapper is installed only when the current object is not already one, so repeated calls
     * never wrap a wrapper. A null client or item renderer leaves everything unchanged.
     */
    static void install(Minecraft mc) {
        if (mc == null) return;
        RenderItem renderItem = mc.func_175599_af();
        if (renderItem == null) return;

        ItemModelMesher current = renderItem.func_175037_a();
        if (!(current instanceof SignItemModelMesher)) {
            if (itemModelMesherField == null) {
                itemModelMesherField = Reflect.fieldOfType(RenderItem.class, ItemModelMesher.class);
            }
            // The previous mesher is kept inside the wrapper.
            Reflect.set(itemModelMesherField, renderItem, new SignItemModelMesher(current));
        }

        if (!(TileEntityItemStackRenderer.field_147719_a instanceof SignItemStackRenderer)) {
            TileEntityItemStackRenderer.field_147719_a =
                    new SignItemStackRenderer(TileEntityItemStackRenderer.field_147719_a);
        }
    }

    /** whether the item is a sign item. */
    static boolean isSign(Item item) {
        return item instanceof ItemSign || item == Items.field_151155_ap;
    }

    /**
     * reads a sign image out of a sign item stack - the Text1..Text4 tags of "BlockEntityTag",
     * or of the root NBT when there is no "BlockEntityTag".
     */
    static SignImage find(ItemStack stack) {
        if (stack == null) return null;
        NBTTagCompound root = stack.func_77978_p();
        if (root == null) return null;

        // NBT type id 10 is a compound. A "BlockEntityTag" of any other type is ignored, and the
        // root is read instead.
        NBTTagCompound tag = root.func_150297_b("BlockEntityTag", 10) ? root.func_74775_l("BlockEntityTag") : root;

        String[] lines = new String[4];
        boolean hasText = false;
        for (int i = 0; i < 4; i++) {
            String key = "Text" + (i + 1);
            if (tag.func_74764_b(key)) {
                hasText = true;
                NBTBase t = tag.func_74781_a(key);
                if (t instanceof NBTTagString) {
                    lines[i] = ((NBTTagString) t).func_150285_a_();
                } else {
                    // Non-string tags fall back to their toString form. Missing keys become empty
                    // strings.
                    lines[i] = t != null ? t.toString() : "";
                }
            } else {
                lines[i] = "";
            }
        }
        // A key that exists counts even if its text is empty. The result is null only when none of
        // Text1..Text4 is present.
        return hasText ? MarumaSign.itemSign(lines) : null;
    }

    /** draws the image as an item model (GL model space is 1 block wide). */
    static void drawItem(SignImage sign) {
        SignImage.Batch[] batches = sign.itemBatches(1.0);
        if (batches == null || batches.length == 0) return;
        GL11.glPushMatrix();
        // Translate, rotate, translate back turns the model around the cube center so it stays
        // inside the block. For example, x=0, z=0.2 ends at x=1, z=0.8.
        GL11.glTranslated(0.5, 0.5, 0.5);
        // turn the model 180 deg around its vertical center axis
        GL11.glRotatef(180, 0, 1, 0);
        GL11.glTranslated(-0.5, -0.5, -0.5);
        SignDraw.drawBatches(batches);
        GL11.glPopMatrix();
        // Only reached when there were batches to draw; the early return above skips marking.
        MarumaSign.drawn(sign);
    }
}
