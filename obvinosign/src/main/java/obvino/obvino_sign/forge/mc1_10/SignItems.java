/*
 * Wraps the game's RenderItem in a SignRenderItem and repoints holders by reflection, and turns
 * the text stored in an item stack into a sign image. install returns early once the held
 * RenderItem is already a SignRenderItem, so repeated calls, such as Adapter.tick's call on every
 * tick, do nothing until something else replaces it. SignRenderItem calls find for each stack it
 * renders and draws normally when find returns null.
 */
package obvino.obvino_sign.forge.mc1_10;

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

// Replaces the current RenderItem with SignRenderItem in every object that holds a reference to it:
// Minecraft, the in-game GUI, the open screen, the item renderer, the render manager and its entity renderers.
final class SignItems {
    private SignItems() {
    }

    static void install(final Minecraft mc) {
        final RenderItem current = mc.func_175599_af();
        // Without this check a later call would wrap the wrapper, nesting one more SignRenderItem
        // on every tick.
        if (current instanceof SignRenderItem) {
            return;
        }

        final SignRenderItem custom = new SignRenderItem(mc, current);
        replaceField(mc, current, custom);
        // Either holder may be null, for example field_71462_r when no screen is open;
        // replaceField returns at once for a null holder.
        replaceField(mc.field_71456_v, current, custom);
        replaceField(mc.field_71462_r, current, custom);

        final ItemRenderer itemRenderer = mc.func_175597_ag();
        if (itemRenderer != null) {
            replaceField(itemRenderer, current, custom);
        }

        final RenderManager renderManager = mc.func_175598_ae();
        if (renderManager == null) {
            return;
        }

        replaceField(renderManager, current, custom);
        // The renderer map is located by its declared type rather than by name, and each renderer
        // in it is scanned because each may keep its own reference to the old RenderItem.
        final Field renderMapField = Reflect.fieldOfType(RenderManager.class, Map.class);
        final Map<?, ?> map = (Map<?, ?>) Reflect.get(renderMapField, renderManager);
        if (map != null) {
            for (final Object renderer : map.values()) {
                replaceField(renderer, current, custom);
            }
        }
    }

    /**
     * Walks the holder's class chain up to, but not including, Object, and overwrites every
     * non-static, non-primitive field whose value is the very same object as oldValue. Equal but
     * distinct objects are left alone, and setAccessible lets private fields be reached.
     */
    private static void replaceField(final Object instance, final Object oldValue, final Object newValue) {
        if (instance == null) {
            return;
        }
        Class<?> type = instance.getClass();
        while (type != null && type != Object.class) {
            for (final Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    if (field.get(instance) == oldValue) {
                        field.set(instance, newValue);
                    }
                } catch (final IllegalAccessException exception) {
                    throw new IllegalStateException(exception);
                }
            }
            type = type.getSuperclass();
        }
    }

    /**
     * Returns null unless the stack is Items.field_151155_ap and its tag has a "BlockEntityTag"
     * entry of the requested kind; otherwise the four lines go to MarumaSign.itemSign.
     */
    static SignImage find(final ItemStack stack) {
        if (stack == null || stack.func_77973_b() != Items.field_151155_ap) {
            return null;
        }
        if (!stack.func_77942_o()) {
            return null;
        }
        final NBTTagCompound tag = stack.func_77978_p();
        if (!tag.func_150297_b("BlockEntityTag", 10)) {
            return null;
        }
        final NBTTagCompound blockEntityTag = tag.func_74775_l("BlockEntityTag");
        final String[] lines = new String[4];
        for (int i = 0; i < 4; i++) {
            // Text1 to Text4 fill lines[0] to lines[3]. A string tag gives its value, any other
            // tag its toString form, and a missing key gives "". For example, Text1="a" with no
            // other keys yields {"a", "", "", ""}.
            final NBTBase line = blockEntityTag.func_74781_a("Text" + (i + 1));
            if (line instanceof NBTTagString) {
                lines[i] = ((NBTTagString) line).func_150285_a_();
            } else if (line != null) {
                lines[i] = line.toString();
            } else {
                lines[i] = "";
            }
        }
        return MarumaSign.itemSign(lines);
    }
}
