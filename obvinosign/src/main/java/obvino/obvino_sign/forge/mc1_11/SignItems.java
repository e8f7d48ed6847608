/*
 * Handles signs shown as items. install swaps the client's RenderItem for a SignRenderItem that
 * wraps it. It finds every field that holds the old instance by identity in the client, the HUD,
 * the open screen, the item renderer, the render manager and each entity renderer. find reads the
 * four lines from a sign stack's BlockEntityTag and asks the core for the matching item image.
 */
package obvino.obvino_sign.forge.mc1_11;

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
 * 看板アイテムの描画. RenderItem の差し替えと、アイテムの文面からの画像検索を行う.
 */
final class SignItems {
    private SignItems() {
    }

    /**
     * Minecraft が保持する RenderItem を SignRenderItem に差し替える. GUI や ItemRenderer、
     * RenderManager と各エンティティレンダラが持つ参照も同じく差し替える.
     */
    static void install(Minecraft mc) {
        RenderItem current = mc.func_175599_af();
        // When the current RenderItem is already a SignRenderItem nothing is done, which makes the
        // per-tick call cheap. When it is not, the replacement runs again.
        if (current instanceof SignRenderItem) return;
        SignRenderItem custom = new SignRenderItem(mc, current);
        // Each holder object has its fields replaced; a holder that is null, such as an absent
        // screen, is skipped inside replaceField.
        replaceField(mc, current, custom);
        replaceField(mc.field_71456_v, current, custom);
        replaceField(mc.field_71462_r, current, custom);
        ItemRenderer itemRenderer = mc.func_175597_ag();
        if (itemRenderer != null) replaceField(itemRenderer, current, custom);
        RenderManager renderManager = mc.func_175598_ae();
        if (renderManager != null) {
            replaceField(renderManager, current, custom);
            // The render manager's renderer map is found by its Map type. Every renderer in it is
            // scanned, because any of them may hold its own reference to the old RenderItem.
            Field renderMapField = Reflect.fieldOfType(
                    RenderManager.class, Map.class);
            Map<?, ?> map = (Map<?, ?>) Reflect.get(renderMapField, renderManager);
            if (map != null) {
                for (Object renderer : map.values()) {
                    replaceField(renderer, current, custom);
                }
            }
        }
    }

    /** instance とその親クラスのインスタンスフィールドのうち oldValue と同一のものを newValue に差し替える. */
    private static void replaceField(Object instance, Object oldValue, Object newValue) {
        // Walks the class and its superclasses up to Object and skips static and primitive fields.
        // A field is replaced only when it holds the very same object (==), so equal but distinct
        // objects are left alone. An access failure is rethrown unchecked.
        if (instance == null) return;
        Class<?> type = instance.getClass();
        while (type != null && type != Object.class) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                if (field.getType().isPrimitive()) continue;
                field.setAccessible(true);
                try {
                    if (field.get(instance) == oldValue) field.set(instance, newValue);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            type = type.getSuperclass();
        }
    }

    /** 看板アイテムの文面から画像を探す. 看板でない場合は null. */
    static SignImage find(ItemStack stack) {
        // Only stacks of the item that Mc.selectSign also looks for are accepted; every other
        // stack, and null, gives null.
        if (stack == null || stack.func_77973_b() != Items.field_151155_ap) return null;
        if (!stack.func_77942_o()) return null; // タグなし
        NBTTagCompound tag = stack.func_77978_p();
        // A stack without a compound BlockEntityTag entry yields null before any line is read.
        if (!tag.func_150297_b("BlockEntityTag", 10)) return null;
        NBTTagCompound bet = tag.func_74775_l("BlockEntityTag");
        String[] lines = new String[4];
        for (int i = 0; i < 4; i++) {
            // Lines come from Text1 to Text4. A string tag gives its raw value, any other tag type
            // its toString form, and a missing tag "", so no entry is null.
            NBTBase lineTag = bet.func_74781_a("Text" + (i + 1));
            if (lineTag instanceof NBTTagString) {
                lines[i] = ((NBTTagString) lineTag).func_150285_a_();
            } else if (lineTag != null) {
                lines[i] = lineTag.toString();
            } else {
                lines[i] = "";
            }
        }
        // The four separate lines go to the core, unlike placed signs, whose text is joined into
        // one string first.
        return MarumaSign.itemSign(lines);
    }
}
