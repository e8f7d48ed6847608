package obvino.obvino_sign.forge.mc1_9_4;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Optional OptiFine shader hooks, looked up by reflection, so signs can be
 * drawn inside the shader pack's block-entity pass.
 */
final class ShaderHooks {
    /**
     * The names are tried in order; the first class that has all four members is used.
     */
    private static final String[] CLASS_NAMES = {
            "net.optifine.shaders.Shaders",
            "shadersmod.client.Shaders"};

    private static boolean searched;
    private static Method begin;
    private static Method end;
    private static Field packLoaded;
    private static Field renderingWorld;

    private ShaderHooks() {
    }

    private static void search() {
        // Set first so a failed search is never repeated.
        searched = true;
        for (final String name : CLASS_NAMES) {
            try {
                final Class<?> shaders = Class.forName(name);
                final Method beginMethod = shaders.getMethod("beginBlockEntities");
                final Method endMethod = shaders.getMethod("endBlockEntities");
                packLoaded = shaders.getField("shaderPackLoaded");
                renderingWorld = shaders.getField("isRenderingWorld");
                // The methods are stored only after both fields resolve. A partial match leaves
                // `begin` null, and null `begin` disables every hook.
                begin = beginMethod;
                end = endMethod;
                return;
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // not present, try the next name
            }
        }
    }

    /**
     * Starts the shader block-entity pass when a shader pack is loaded and
     * the world is being rendered.
     *
     * @return true when the pass was started
     */
    static boolean begin() {
        // Only begin triggers the search; end relies on begin having run first.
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
            // Any reflection failure turns the hook off for the rest of the session.
            begin = null; // give up on a broken shader mod
            return false;
        }
    }

    /** Close the current shader pass. */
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
