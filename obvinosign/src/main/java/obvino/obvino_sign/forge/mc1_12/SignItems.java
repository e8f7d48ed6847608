/*
 * Makes sign stacks show their images by replacing the client's RenderItem, in each object found
 * holding it, with a SignRenderItem built around it. Adapter calls install every tick, and install
 * returns at once when the client's current instance is already a SignRenderItem. find reads a
 * sign stack's four block-entity text lines and asks the core for a matching image.
 */
package obvino.obvino_sign.forge.mc1_12;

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
 * Swaps Minecraft's {@link RenderItem} for a {@link SignRenderItem} in the objects that
 * cache it, found by reflection, so sign stacks can be drawn with their images.
 */
final class SignItems {
    private SignItems() {
    }

    static void install(final Minecraft mc) {
        final RenderItem current = mc.func_175599_af();
        if (current instanceof SignRenderItem) {
            return;
        }

        // Built around the current instance before any field is changed.
        final SignRenderItem custom = new SignRenderItem(mc, current);

        replaceField(mc, current, custom);              // Minecraft
        replaceField(mc.field_71456_v, current, custom); // GuiIngame
        // The current screen may be null; replaceField returns early on null.
        replaceField(mc.field_71462_r, current, custom); // current GuiScreen

        final ItemRenderer itemRenderer = mc.func_175597_ag();
        if (itemRenderer != null) {
            replaceField(itemRenderer, current, custom); // held items
        }

        final RenderManager renderManager = mc.func_175598_ae();
        if (renderManager != null) {
            replaceField(renderManager, current, custom); // RenderManager
            // Each entity renderer in the render manager's Map field may hold its own reference,
            // so every value in it is searched.
            final Field renderMapField = Reflect.fieldOfType(RenderManager.class, Map.class);
            @SuppressWarnings("unchecked")
            final Map<?, ?> map = (Map<?, ?>) Reflect.get(renderMapField, renderManager);
            if (map != null) {
                for (final Object renderer : map.values()) { // entity renderers
                    replaceField(renderer, current, custom);
                }
            }
        }
    }

    /** Swaps every instance field of {@code instance} (walking the superclasses) that currently holds {@code oldValue}. */
    private static void replaceField(final Object instance, final Object oldValue, final Object newValue) {
        if (instance == null) {
            return;
        }
        Class<?> type = instance.getClass();
        // Stops before Object, so fields declared on each superclass are checked as well.
        while (type != null && type != Object.class) {
            for (final Field field : type.getDeclaredFields()) {
                // Static and primitive fields are skipped, so only instance reference fields are
                // compared.
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    // Compares by identity, so only fields holding the exact old instance change.
                    if (field.get(instance) == oldValue) {
                        field.set(instance, newValue);
                    }
                } catch (final IllegalAccessException e) {
                    // An access failure stops install with an unchecked exception.
                    throw new IllegalStateException(e);
                }
            }
            type = type.getSuperclass();
        }
    }

    /** The image for a sign stack's block-entity text, or {@code null} if it is not a sign or has none. */
    static SignImage find(final ItemStack stack) {
        if (stack == null || stack.func_77973_b() != Items.field_151155_ap) {
            return null;
        }
        if (!stack.func_77942_o()) {
            return null;
        }
        final NBTTagCompound root = stack.func_77978_p();
        // The type check keeps a BlockEntityTag of another tag type from being read as a compound.
        if (!root.func_150297_b("BlockEntityTag", 10)) {
            return null;
        }
        final NBTTagCompound tile = root.func_74775_l("BlockEntityTag");
        final String[] lines = new String[4];
        for (int row = 0; row < 4; row++) {
            // Reads keys Text1 to Text4: a missing key yields "", a string tag gives its value and
            // any other tag gives its toString form.
            final NBTBase value = tile.func_74781_a("Text" + (row + 1));
            lines[row] = value instanceof NBTTagString
                    ? ((NBTTagString) value).func_150285_a_()
                    : (value != null ? value.toString() : "");
        }
        // Unlike SignDraw.find, the core receives the four lines separately rather than joined.
        return MarumaSign.itemSign(lines);
    }

}
