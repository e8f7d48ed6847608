/*
 * Installs the sign-aware mesher and item renderer and provides the helpers they share:
 * recognising sign items, turning the four text lines in item NBT into an image, and drawing an
 * item image. install may be called repeatedly. Each replacement is guarded by an instanceof
 * check, so the wrappers are never nested.
 */
package obvino.obvino_sign.forge.mc1_8_8;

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
    /**
     * Cached on first use, so the reflective search for RenderItem's ItemModelMesher-typed field
     * runs only once.
     */
    private static Field itemModelMesherField;

    private SignItems() {
    }

    static void install() {
        install(Minecraft.func_71410_x());
    }

    /** RenderItemのItemModelMesherとTileEntityItemStackRendererを看板用のものに差し替える。差し替え済みならそのまま。 */
    static void install(Minecraft mc) {
        if (mc == null)
            return;
        RenderItem renderItem = mc.func_175599_af();
        if (renderItem == null)
            return;
        ItemModelMesher currentMesher = renderItem.func_175037_a();
        // Skipping a mesher that is already a SignItemModelMesher keeps repeated installs from
        // wrapping the wrapper.
        if (!(currentMesher instanceof SignItemModelMesher)) {
            if (itemModelMesherField == null)
                itemModelMesherField = Reflect.fieldOfType(RenderItem.class, ItemModelMesher.class);
            Reflect.set(itemModelMesherField, renderItem, new SignItemModelMesher(currentMesher));
        }
        // The previous shared renderer becomes the new wrapper's parent.
        if (!(TileEntityItemStackRenderer.field_147719_a instanceof SignItemStackRenderer))
            TileEntityItemStackRenderer.field_147719_a = new SignItemStackRenderer(
                    TileEntityItemStackRenderer.field_147719_a);
    }

    static boolean isSign(Item item) {
        return item instanceof ItemSign || item == Items.field_151155_ap;
    }

    /**
     * アイテムのNBT（BlockEntityTagがあればその中）からText1〜Text4を読み、看板の画像を引く。
     * 行が一つも無ければnull。
     */
    static SignImage find(ItemStack stack) {
        if (stack == null)
            return null;
        NBTTagCompound root = stack.func_77978_p();
        if (root == null)
            return null;
        NBTTagCompound tag = root;
        // 10 is the NBT compound type id, so BlockEntityTag is used only when it is a compound;
        // otherwise the keys are read from the root.
        if (root.func_150297_b("BlockEntityTag", 10))
            tag = root.func_74775_l("BlockEntityTag");
        boolean any = false;
        String[] lines = new String[4];
        for (int i = 0; i < 4; i++) {
            String key = "Text" + (i + 1);
            // A key of any type counts toward any. String tags give their text, other tags give
            // their toString, and a missing key becomes an empty line; e.g. with only Text2
            // present, the lines are "", that text, "", "".
            if (tag.func_74764_b(key)) {
                any = true;
                NBTBase base = tag.func_74781_a(key);
                if (base instanceof NBTTagString)
                    lines[i] = ((NBTTagString) base).func_150285_a_();
                else
                    lines[i] = base != null ? base.toString() : "";
            } else {
                lines[i] = "";
            }
        }
        if (!any)
            return null;
        return MarumaSign.itemSign(lines);
    }

    /** アイテム用のバッチを、ブロック中心を軸にY軸で180度回して描く。 */
    static void drawItem(SignImage sign) {
        SignImage.Batch[] batches = sign.itemBatches(1.0);
        // When the image has no item batches, nothing is drawn and drawn is not reported.
        if (batches == null || batches.length == 0)
            return;
        GL11.glPushMatrix();
        // Translating, rotating and translating back turns the batches about the point
        // (0.5,0.5,0.5) rather than about the origin.
        GL11.glTranslated(0.5, 0.5, 0.5);
        GL11.glRotatef(180, 0, 1, 0);
        GL11.glTranslated(-0.5, -0.5, -0.5);
        SignDraw.drawBatches(batches);
        GL11.glPopMatrix();
        MarumaSign.drawn(sign);
    }
}
