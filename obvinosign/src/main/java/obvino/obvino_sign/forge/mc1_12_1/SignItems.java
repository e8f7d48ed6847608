/*
 * Makes sign items render as their images. install wraps the client's current item renderer in one
 * SignRenderItem and swaps in the wrapper wherever the old renderer is held by identity: in the
 * client, two of its other fields, the item renderer, the render manager and each renderer in the
 * manager's map. find reads the four text lines from a sign item's BlockEntityTag and asks
 * MarumaSign for an item image, returning null for anything else.
 */
package obvino.obvino_sign.forge.mc1_12_1;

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

final class SignItems {
    private SignItems() {}

    static void install(Minecraft mc) {
        RenderItem current = mc.func_175599_af();
        // A second install returns here, so wrappers are never nested.
        if (current instanceof SignRenderItem) {
            return;
        }
        SignRenderItem renderer = new SignRenderItem(mc, current);
        // Fields are compared with ==, so only slots holding this exact renderer object are
        // replaced.
        replaceField(mc, current, renderer);
        replaceField(mc.field_71456_v, current, renderer);
        replaceField(mc.field_71462_r, current, renderer);
        ItemRenderer itemRenderer = mc.func_175597_ag();
        if (itemRenderer != null) replaceField(itemRenderer, current, renderer);
        RenderManager manager = mc.func_175598_ae();
        if (manager != null) {
            replaceField(manager, current, renderer);
            Field renderMap = Reflect.fieldOfType(RenderManager.class, Map.class);
            Map<?, ?> renderers = (Map<?, ?>) Reflect.get(renderMap, manager);
            if (renderers != null) {
                for (Object value : renderers.values()) {
                    replaceField(value, current, renderer);
                }
            }
        }
    }

    /** Swaps every non-static field of {@code instance} that holds {@code expected}. */
    private static void replaceField(Object instance, Object expected, Object replacement) {
        if (instance == null) return;
        Class<?> type = instance.getClass();
        // Walks up the superclasses because getDeclaredFields covers one class only; Object's own
        // fields are skipped.
        while (type != null && type != Object.class) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) continue;
                field.setAccessible(true);
                try {
                    if (field.get(instance) == expected) field.set(instance, replacement);
                } catch (IllegalAccessException e) {
                    // An access failure is rethrown unchecked, which stops install part-way with
                    // some references already swapped.
                    throw new IllegalStateException(e);
                }
            }
            type = type.getSuperclass();
        }
    }

    static SignImage find(ItemStack stack) {
        // Only the sign item carrying an NBT tag with a compound (type id 10) BlockEntityTag can
        // yield an image; a null result lets the normal model be drawn.
        if (stack == null || stack.func_77973_b() != Items.field_151155_ap) return null;
        if (!stack.func_77942_o()) return null;
        NBTTagCompound compound = stack.func_77978_p();
        if (!compound.func_150297_b("BlockEntityTag", 10)) return null;
        NBTTagCompound block = compound.func_74775_l("BlockEntityTag");
        // Lines come from Text1 to Text4. A string tag gives its raw value, any other tag its
        // toString, and a missing tag an empty string, so no entry stays null.
        String[] lines = new String[4];
        for (int i = 0; i < 4; ++i) {
            NBTBase line = block.func_74781_a("Text" + (i + 1));
            if (line instanceof NBTTagString) lines[i] = ((NBTTagString) line).func_150285_a_();
            else lines[i] = line != null ? line.toString() : "";
        }
        return MarumaSign.itemSign(lines);
    }
}
