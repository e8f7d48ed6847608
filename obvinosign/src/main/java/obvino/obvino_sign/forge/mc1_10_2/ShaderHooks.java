/*
 * Looks up, once, the first of two shader classes that exposes block-entity begin and end methods
 * plus two boolean flags. It then calls those methods around a block-entity pass. begin() triggers
 * the lookup and must run before end(), which never searches on its own. Callers call end() only
 * after begin() returned true.
 */
package obvino.obvino_sign.forge.mc1_10_2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Optional block-entity hooks into a shader pipeline, found by reflection. */
final class ShaderHooks {
    private static final String[] CLASS_NAMES = {
        "net.optifine.shaders.Shaders",
        "shadersmod.client.Shaders"
    };

    private static boolean searched;
    private static Method begin;
    private static Method end;
    private static Field packLoaded;
    private static Field renderingWorld;

    private ShaderHooks() {}

    private static void search() {
        // Set before the loop so that a failed lookup is not repeated on later frames.
        searched = true;
        for (String name : CLASS_NAMES) {
            try {
                Class<?> shaders = Class.forName(name);
                Method beginMethod = shaders.getMethod("beginBlockEntities");
                Method endMethod = shaders.getMethod("endBlockEntities");
                packLoaded = shaders.getField("shaderPackLoaded");
                renderingWorld = shaders.getField("isRenderingWorld");
                // Assigned only after all four lookups succeed, so a class missing any member
                // leaves the hooks disabled and the next name is tried.
                begin = beginMethod;
                end = endMethod;
                return;
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
        }
    }

    /** Begins the block-entity pass only while shaders are really rendering. */
    static boolean begin() {
        if (!searched) search();
        if (begin == null) return false;
        try {
            if (!packLoaded.getBoolean(null) || !renderingWorld.getBoolean(null)) return false;
            begin.invoke(null);
            return true;
        } catch (ReflectiveOperationException ignored) {
            // A failing call disables the hook for the rest of the session.
            begin = null;
            return false;
        }
    }

    static void end() {
        if (end == null) return;
        try {
            end.invoke(null);
        } catch (ReflectiveOperationException ignored) {
            end = null;
        }
    }
}
