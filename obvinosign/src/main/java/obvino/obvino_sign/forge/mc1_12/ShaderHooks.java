package obvino.obvino_sign.forge.mc1_12;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Optional hooks into the Optifine / shadersmod {@code Shaders} class: {@link #begin()}
 * enters its block-entity pass while a shader pack is loaded and the world is rendering.
 * Reflection keeps the mod loadable without those classes present.
 */
final class ShaderHooks {
    /**
     * Tried in order; the first class that has all four members is used.
     */
    private static final String[] CLASS_NAMES = {
            "net.optifine.shaders.Shaders",
            "shadersmod.client.Shaders"
    };

    private static boolean searched;
    private static Method begin;
    private static Method end;
    private static Field packLoaded;
    private static Field renderingWorld;

    private ShaderHooks() {
    }

    private static void search() {
        // Set first, so a failed search is not repeated every frame.
        searched = true;
        for (final String name : CLASS_NAMES) {
            try {
                final Class<?> shaders = Class.forName(name);
                final Method beginMethod = shaders.getMethod("beginBlockEntities");
                final Method endMethod = shaders.getMethod("endBlockEntities");
                packLoaded = shaders.getField("shaderPackLoaded");
                renderingWorld = shaders.getField("isRenderingWorld");
                // begin and end are set only after all four lookups succeed, so a non-null begin
                // means the fields come from the same class.
                begin = beginMethod;
                end = endMethod;
                return;
            } catch (ReflectiveOperationException | LinkageError notPresent) {
                // try the next known implementation
            }
        }
    }

    /**
     * Returns true only when the shader pass was actually entered. Callers should pair end() only
     * with a true result.
     */
    static boolean begin() {
        if (!searched) {
            search();
        }
        if (begin == null) {
            return false;
        }
        try {
            // Static fields, hence the null receiver.
            if (!packLoaded.getBoolean(null) || !renderingWorld.getBoolean(null)) {
                return false;
            }
            begin.invoke(null);
            return true;
        } catch (ReflectiveOperationException e) {
            // After one reflective failure the hook stays off for the rest of the session.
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
        } catch (ReflectiveOperationException e) {
            end = null;
        }
    }
}
