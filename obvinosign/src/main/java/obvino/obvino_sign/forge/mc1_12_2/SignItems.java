package obvino.obvino_sign.forge.mc1_12_2;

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
 * Item signs: swaps the client's item renderer for {@link SignRenderItem} and reads the sign
 * text stored in an item stack.
 */
final class SignItems {

    private SignItems() {}

    /** Swaps the replacement in the place of the current renderer; a no-op once one stands there. */
    static void install(Minecraft mc) {
        RenderItem current = mc.func_175599_af();
        // Once installed, each tick returns here.
        if (current instanceof SignRenderItem) {
            return;
        }
        // The replacement is given the current renderer.
        SignRenderItem replacement = new SignRenderItem(mc, current);
        // the item renderer is referenced from several objects; each reference is replaced
        replaceField(mc, current, replacement);
        replaceField(mc.field_71456_v, current, replacement);
        // The open screen may hold a reference too; a null screen is skipped.
        replaceField(mc.field_71462_r, current, replacement);
        ItemRenderer itemRenderer = mc.func_175597_ag();
        if (itemRenderer != null) {
            replaceField(itemRenderer, current, replacement);
        }
        RenderManager renderManager = mc.func_175598_ae();
        if (renderManager != null) {
            replaceField(renderManager, current, replacement);
            // every entity renderer in the render manager's map may hold its own reference
            Field renderMapField = Reflect.fieldOfType(RenderManager.class, Map.class);
            Map<?, ?> map = (Map<?, ?>) Reflect.get(renderMapField, renderManager);
            if (map != null) {
                for (Object renderer : map.values()) {
                    replaceField(renderer, current, replacement);
                }
            }
        }
    }

    /**
     * Writes {@code replacement} into every field of {@code instance}'s own class (then up the
     * hierarchy) whose current value is {@code current}.
     */
    private static void replaceField(Object instance, Object current, Object replacement) {
        if (instance == null) {
            return;
        }
        // Walks up to, but not including, Object. Static and primitive fields are skipped.
        for (Class<?> type = instance.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    // Identity comparison, so only fields holding that exact instance change.
                    if (field.get(instance) == current) {
                        field.set(instance, replacement);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** The core's model of an item sign, built from the stack's NBT. */
    static SignImage find(ItemStack withStack) {
        if (withStack == null || withStack.func_77973_b() != Items.field_151155_ap) {
            return null;
        }
        // A stack without a tag has no stored text.
        if (!withStack.func_77942_o()) {
            return null;
        }
        NBTTagCompound blockEntityTag = withStack.func_77978_p();
        // 10 is the NBT compound type id.
        if (!blockEntityTag.func_150297_b("BlockEntityTag", 10)) {
            return null;
        }
        NBTTagCompound lines = blockEntityTag.func_74775_l("BlockEntityTag");
        String[] text = new String[4];
        for (int i = 0; i < 4; i++) {
            // Lines are stored under Text1 to Text4.
            NBTBase line = lines.func_74781_a("Text" + (i + 1));
            if (line instanceof NBTTagString) {
                text[i] = ((NBTTagString) line).func_150285_a_();
            } else if (line != null) {
                // Non-string tags use their string form.
                text[i] = line.toString();
            } else {
                // A missing line becomes empty, so the core always gets four entries.
                text[i] = "";
            }
        }
        return MarumaSign.itemSign(text);
    }
}
