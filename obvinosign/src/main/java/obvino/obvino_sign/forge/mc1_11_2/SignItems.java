/*
 * Swaps the game's item renderer for a SignRenderItem and reads sign text out of item stacks.
 * install builds the replacement from the current renderer. It then scans the game object, several
 * of its members and every renderer in the render manager's map, replacing each field that holds
 * the old renderer. find reads the four Text lines from a sign item's BlockEntityTag compound and
 * resolves them through MarumaSign. SignRenderItem calls find for each stack to choose between
 * sign drawing and the inherited path.
 */
package obvino.obvino_sign.forge.mc1_11_2;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemRenderer;
import net.minecraft.client.renderer.RenderItem;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagString;

/**
 * 看板アイテムの描画を差し替える。
 */
final class SignItems {

    private SignItems() {
    }

    /** アイテム用の RenderItem を差し替える (べき等)。 */
    static void install(final Minecraft mc) {
        final RenderItem current = mc.func_175599_af();
        // Checking the current renderer's type is what lets a repeat call return without wrapping
        // the replacement a second time.
        if (current instanceof SignRenderItem) {
            return;
        }
        final SignRenderItem custom = new SignRenderItem(mc, current);
        replaceField(mc, current, custom);
        replaceField(mc.field_71456_v, current, custom);
        replaceField(mc.field_71462_r, current, custom);
        final ItemRenderer itemRenderer = mc.func_175597_ag();
        if (itemRenderer != null) {
            replaceField(itemRenderer, current, custom);
        }
        final RenderManager renderManager = mc.func_175598_ae();
        if (renderManager != null) {
            replaceField(renderManager, current, custom);
            // The renderer map is located through Reflect by its declared Map type, not by field
            // name.
            final Field renderMapField = Reflect.fieldOfType(RenderManager.class, Map.class);
            final Map<?, ?> map = (Map<?, ?>) Reflect.get(renderMapField, renderManager);
            if (map != null) {
                for (final Object renderer : map.values()) {
                    replaceField(renderer, current, custom);
                }
            }
        }
    }

    /**
     * Walks the class and its superclasses up to Object. It sets each non-static, non-primitive
     * field whose value is the very same object as oldValue. Comparison is by identity, so an
     * equal but distinct object is left alone. A null instance is ignored.
     */
    private static void replaceField(final Object instance, final Object oldValue,
                                     final Object newValue) {
        if (instance == null) {
            return;
        }
        Class<?> clazz = instance.getClass();
        while (clazz != null && clazz != Object.class) {
            for (final Field field : clazz.getDeclaredFields()) {
                if ((field.getModifiers() & Modifier.STATIC) != 0 || field.getType().isPrimitive()) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    if (field.get(instance) == oldValue) {
                        field.set(instance, newValue);
                    }
                } catch (IllegalAccessException e) {
                    // An access failure after setAccessible becomes an unchecked exception, which
                    // aborts install partway.
                    throw new IllegalStateException(e);
                }
            }
            clazz = clazz.getSuperclass();
        }
    }

    /** アイテムから SignImage を解決する (看板でなければ null)。 */
    static SignImage find(final ItemStack stack) {
        if (stack == null || stack.func_77973_b() != Items.field_151155_ap) {
            return null;
        }
        if (!stack.func_77942_o()) {
            return null;
        }
        final NBTTagCompound tag = stack.func_77978_p();
        // Type 10 is the NBT compound tag id, so a BlockEntityTag stored as any other type makes
        // the item count as not a sign.
        if (!tag.func_150297_b("BlockEntityTag", 10)) {
            return null;
        }
        final NBTTagCompound bet = tag.func_74775_l("BlockEntityTag");
        // The array always has four entries. A string tag gives its text, any other tag type gives
        // its toString form, and a missing key gives an empty entry, so a stack with only Text1
        // still yields four lines.
        final String[] lines = new String[4];
        for (int i = 0; i < 4; i++) {
            final NBTBase lineTag = bet.func_74781_a("Text" + (i + 1));
            if (lineTag instanceof NBTTagString) {
                lines[i] = ((NBTTagString) lineTag).func_150285_a_();
            } else if (lineTag != null) {
                lines[i] = lineTag.toString();
            } else {
                lines[i] = "";
            }
        }
        return MarumaSign.itemSign(lines);
    }
}
