/*
 * Puts a SignRenderItem in place of the game's item renderer, and finds images for sign items.
 * install wraps the current renderer. It then scans the client, the in-game GUI, the open screen,
 * the held-item renderer, the render manager and each renderer in the manager's map. Every
 * instance field holding the old renderer is swapped by reflection. It returns at once while the
 * client's renderer is already a SignRenderItem, so the call made every tick does little work.
 * find reads the four text lines from the item's BlockEntityTag and asks the core for a matching
 * image.
 */
package obvino.obvino_sign.forge.mc1_9_4;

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

/** Replaces the item renderer with one that draws sign items as pictures. */
final class SignItems {
    private SignItems() {
    }

    /** Swap in a SignRenderItem wherever the current item renderer is referenced. */
    static void install(final Minecraft mc) {
        final RenderItem current = mc.func_175599_af();
        if (current instanceof SignRenderItem) {
            return;
        }
        final SignRenderItem custom = new SignRenderItem(mc, current);
        replaceField(mc, current, custom);
        replaceField(mc.field_71456_v, current, custom);
        // The open screen is often null; replaceField returns early for a null instance.
        replaceField(mc.field_71462_r, current, custom);
        final ItemRenderer itemRenderer = mc.func_175597_ag();
        if (itemRenderer != null) {
            replaceField(itemRenderer, current, custom);
        }
        final RenderManager renderManager = mc.func_175598_ae();
        if (renderManager != null) {
            replaceField(renderManager, current, custom);
            // The render manager's Map field is found by type, and each renderer in it gets its
            // own field scan.
            final Field renderMapField = Reflect.fieldOfType(RenderManager.class, Map.class);
            final Map<?, ?> map = (Map<?, ?>) Reflect.get(renderMapField, renderManager);
            if (map != null) {
                for (final Object renderer : map.values()) {
                    replaceField(renderer, current, custom);
                }
            }
        }
    }

    private static void replaceField(final Object instance, final Object oldValue, final Object newValue) {
        if (instance == null) {
            return;
        }
        // Walks declared fields up the class chain and stops before Object, so inherited private
        // fields are covered too.
        for (Class<?> type = instance.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (final Field field : type.getDeclaredFields()) {
                // Only instance fields of reference type can hold the renderer.
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    // Identity comparison, so only fields that point at this exact renderer are
                    // changed.
                    if (field.get(instance) == oldValue) {
                        field.set(instance, newValue);
                    }
                } catch (final IllegalAccessException exception) {
                    // An access failure is rethrown unchecked, which ends the install.
                    throw new IllegalStateException(exception);
                }
            }
        }
    }

    /** Lookup by the sign item's BlockEntityTag text lines. */
    static SignImage find(final ItemStack stack) {
        if (stack == null || stack.func_77973_b() != Items.field_151155_ap) {
            return null;
        }
        if (!stack.func_77942_o()) {
            return null;
        }
        final NBTTagCompound tag = stack.func_77978_p();
        // Type id 10 is the NBT compound type; without a compound under BlockEntityTag there is no
        // image.
        if (!tag.func_150297_b("BlockEntityTag", 10)) {
            return null;
        }
        final NBTTagCompound sign = tag.func_74775_l("BlockEntityTag");
        final String[] lines = new String[4];
        for (int i = 0; i < 4; ++i) {
            // Reads Text1 to Text4. A string tag gives its value, another tag type gives its
            // toString form, and a missing tag gives an empty string; for example, only Text1 set
            // to "x" gives {"x", "", "", ""}.
            final NBTBase lineTag = sign.func_74781_a("Text" + (i + 1));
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
