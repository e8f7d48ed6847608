/*
 * Reaches an external Shaders class through reflection, so that sign drawing can be wrapped in its
 * beginBlockEntities and endBlockEntities calls. The lookup runs once, on the first begin().
 * begin() returns true only when both static flags read true and the invoke succeeds, and callers
 * then pair it with end(). A reflective failure in either call disables that hook for the rest of
 * the run.
 */
package obvino.obvino_sign.forge.mc1_9;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

final class ShaderHooks {
    /**
     * Names are tried in order, and the first class that has all four members is used.
     */
    private static final String[] CLASS_NAMES = {"net.optifine.shaders.Shaders", "shadersmod.client.Shaders"};
    private static boolean searched;
    private static Method begin, end;
    private static Field packLoaded, renderingWorld;

    private ShaderHooks() {}

    private static void search() {
        searched = true;
        for (String name : CLASS_NAMES) {
            try {
                Class<?> shaders = Class.forName(name);
                Method beginMethod = shaders.getMethod("beginBlockEntities");
                Method endMethod = shaders.getMethod("endBlockEntities");
                packLoaded = shaders.getField("shaderPackLoaded");
                renderingWorld = shaders.getField("isRenderingWorld");
                // begin and end are assigned only after all four lookups succeed, so a class that
                // only partly matches leaves them null. packLoaded and renderingWorld may still
                // have been set from it, but they are read only when begin is non-null.
                begin = beginMethod;
                end = endMethod;
                return;
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
        }
    }

    static boolean begin() {
        if (!searched) {
            search();
        }
        if (begin == null) {
            return false;
        }
        try {
            if (!packLoaded.getBoolean(null) || !renderingWorld.getBoolean(null)) {
                return false;
            }
            begin.invoke(null);
            return true;
        } catch (ReflectiveOperationException ignored) {
            // Clearing begin makes every later call return false without trying again.
            begin = null;
            return false;
        }
    }

    static void end() {
        if (end == null) {
            return;
        }
        try {
            end.invoke(null);
        } catch (ReflectiveOperationException ignored) {
            end = null;
        }
    }
}
