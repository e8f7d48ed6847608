/*
 * Points vanilla item-drawing slots at one shared VanillaRenderItem and one shared
 * VanillaItemRenderer. install creates the two renderers on its first call. For each slot it then
 * looks up the field with Reflect.fieldOfType and caches that Field in a static. It writes the
 * custom renderer only when the slot holds something else, so repeated calls change nothing once
 * installed. Slots whose owner is still null are skipped, and a later call fills them.
 */
package obvino.obvino_sign.forge.mc1_7_10;

import java.lang.reflect.Field;
import java.util.Map;

import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiIngame;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.renderer.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.item.EntityItem;

/** バニラの描画スロットを独自の RenderItem / ItemRenderer にリフレクションで差し替える。 */
final class VanillaInstaller {

    /**
     * Created once and reused by every install call, so all slots share these two instances.
     */
    private static VanillaRenderItem customRenderItem;
    private static VanillaItemRenderer customItemRenderer;
    private static Field entityRenderMapField;
    private static Field renderManagerItemRendererField;
    private static Field entityRendererItemRendererField;
    private static Field guiScreenItemRenderField;
    private static Field guiIngameItemRendererField;

    private VanillaInstaller() {
    }

    static void install(Minecraft mc) {
        if (customRenderItem == null) {
            customRenderItem = new VanillaRenderItem();
            // Given RenderManager.field_78727_a once, at creation; later calls do not pass it
            // again.
            customRenderItem.func_76976_a(RenderManager.field_78727_a);
        }
        if (customItemRenderer == null) {
            customItemRenderer = new VanillaItemRenderer(mc);
        }
        RenderManager manager = RenderManager.field_78727_a;
        if (manager != null) {
            if (entityRenderMapField == null) {
                entityRenderMapField = Reflect.fieldOfType(RenderManager.class, Map.class);
            }
            Map<Class<?>, Object> renderMap = (Map<Class<?>, Object>)
                    Reflect.get(entityRenderMapField, manager);
            // Dropped items then go through VanillaRenderItem. The put is skipped when it is
            // already mapped, and a null map is left alone.
            if (renderMap != null && renderMap.get(EntityItem.class) != customRenderItem) {
                renderMap.put(EntityItem.class, customRenderItem);
            }
            if (renderManagerItemRendererField == null) {
                renderManagerItemRendererField = Reflect.fieldOfType(RenderManager.class, ItemRenderer.class);
            }
            // The comparison is by identity, so only a slot holding some other renderer is
            // overwritten.
            if (Reflect.get(renderManagerItemRendererField, manager) != customItemRenderer) {
                Reflect.set(renderManagerItemRendererField, manager, customItemRenderer);
            }
        }
        // Skipped while mc.field_71460_t is null, so a later install call can fill it.
        if (mc.field_71460_t != null) {
            if (entityRendererItemRendererField == null) {
                entityRendererItemRendererField = Reflect.fieldOfType(EntityRenderer.class, ItemRenderer.class);
            }
            if (Reflect.get(entityRendererItemRendererField, mc.field_71460_t) != customItemRenderer) {
                Reflect.set(entityRendererItemRendererField, mc.field_71460_t, customItemRenderer);
            }
        }
        if (guiScreenItemRenderField == null) {
            guiScreenItemRenderField = Reflect.fieldOfType(GuiScreen.class, RenderItem.class);
        }
        // Read with a null target, as a static field, and written through Reflect.setStaticFinal.
        if (Reflect.get(guiScreenItemRenderField, null) != customRenderItem) {
            Reflect.setStaticFinal(guiScreenItemRenderField, customRenderItem);
        }
        // Skipped while mc.field_71456_v is null.
        if (mc.field_71456_v != null) {
            if (guiIngameItemRendererField == null) {
                guiIngameItemRendererField = Reflect.fieldOfType(GuiIngame.class, RenderItem.class);
            }
            if (Reflect.get(guiIngameItemRendererField, mc.field_71456_v) != customRenderItem) {
                Reflect.setStaticFinal(guiIngameItemRendererField, customRenderItem);
            }
        }
    }
}
