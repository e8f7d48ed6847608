/*
 * Makes item stacks that carry sign text draw as sign images. install builds a SignRenderItem that
 * wraps the client's current RenderItem. It then uses reflection to swap each reference to the old
 * instance it can reach: fields of mc, mc.field_71456_v, mc.field_71462_r, the item renderer, the
 * render manager and every renderer in the render manager's map. find reads the four Text lines
 * from a matching stack's BlockEntityTag and passes them to MarumaSign.itemSign.
 */
package obvino.obvino_sign.forge.mc1_9;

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
        // Returns early when already installed, so repeated calls never wrap a SignRenderItem
        // inside another.
        if (current instanceof SignRenderItem) {
            return;
        }
        SignRenderItem custom = new SignRenderItem(mc, current);
        replaceField(mc, current, custom);
        replaceField(mc.field_71456_v, current, custom);
        replaceField(mc.field_71462_r, current, custom);
        ItemRenderer itemRenderer = mc.func_175597_ag();
        if (itemRenderer != null) {
            replaceField(itemRenderer, current, custom);
        }
        RenderManager renderManager = mc.func_175598_ae();
        if (renderManager != null) {
            replaceField(renderManager, current, custom);
            // The renderer map is located by its Map type, not by field name.
            Field renderMapField = Reflect.fieldOfType(RenderManager.class, Map.class);
            Map<?, ?> map = (Map<?, ?>) Reflect.get(renderMapField, renderManager);
            if (map != null) {
                for (Object renderer : map.values()) {
                    replaceField(renderer, current, custom);
                }
            }
        }
    }

    // Swaps every instance field holding oldValue for newValue, across the class hierarchy.
    private static void replaceField(Object instance, Object oldValue, Object newValue) {
        if (instance == null) {
            return;
        }
        // Walks from the runtime class up to, but not including, Object, because getDeclaredFields
        // lists only one class's own fields.
        for (Class<?> type = instance.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Static fields are skipped, and so are primitive fields, which cannot hold the
                // object reference.
                if (!Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    try {
                        // Compares by identity, so only fields that point at this exact instance
                        // are changed.
                        if (field.get(instance) == oldValue) {
                            field.set(instance, newValue);
                        }
                    } catch (IllegalAccessException e) {
                        // The exception is rethrown unchecked, so install stops partway with the
                        // earlier fields already swapped.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    static SignImage find(ItemStack stack) {
        if (stack == null || stack.func_77973_b() != Items.field_151155_ap) {
            return null;
        }
        if (!stack.func_77942_o()) {
            return null;
        }
        NBTTagCompound tag = stack.func_77978_p();
        // Tag type 10 is the NBT compound id; a missing or non-compound BlockEntityTag yields
        // null.
        if (!tag.func_150297_b("BlockEntityTag", 10)) {
            return null;
        }
        NBTTagCompound bet = tag.func_74775_l("BlockEntityTag");
        String[] lines = new String[4];
        // Text1 to Text4 fill slots 0 to 3. A string tag gives its value, any other tag its
        // toString form, and a missing tag an empty line, so no slot is ever null.
        for (int i = 0; i < 4; i++) {
            NBTBase lineTag = bet.func_74781_a("Text" + (i + 1));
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
