package obvino.obvino_sign.forge.mc1_8_9;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Brackets block entity rendering with OptiFine's shader hooks, reflectively.
 *
 * <p>Optional by construction: OptiFine's shaders class is looked up by two
 * known names and called by reflection, so nothing here is linked against.</p>
 */
final class ShaderHooks {

    private ShaderHooks() {
    }

    /**
     * Tried in order. The first name whose class has all four members wins.
     */
    private static final String[] CLASS_NAMES = {
            "net.optifine.shaders.Shaders",
            "shadersmod.client.Shaders",
    };

    private static boolean searched;

    /** Null once search found nothing, or after the calls stop working. */
    private static Method begin;
    private static Method end;
    private static Field packLoaded;
    private static Field renderingWorld;

    private static void search() {
        // Set before the lookup, so a failed search is never repeated.
        searched = true;
        for (String name : CLASS_NAMES) {
            try {
                Class<?> shaders = Class.forName(name);
                Method beginMethod = shaders.getMethod("beginBlockEntities");
                Method endMethod = shaders.getMethod("endBlockEntities");
                Field pack = shaders.getField("shaderPackLoaded");
                Field world = shaders.getField("isRenderingWorld");
                // All four members are resolved before any static is assigned, so a class missing
                // one leaves every hook null.
                begin = beginMethod;
                end = endMethod;
                packLoaded = pack;
                renderingWorld = world;
                return;
            } catch (ReflectiveOperationException ignored) {
                // Not installed, or a different layout. Try the next name.
            } catch (LinkageError ignored) {
                // Present but unusable. Try the next name.
            }
        }
    }

    /** @return true when the bracket is open and must be closed. */
    static boolean begin() {
        if (!searched) {
            search();
        }
        // Also null after a failed invoke, and from then on begin returns false.
        if (begin == null) {
            return false;
        }
        try {
            // Read per call, so switching shaders in game is tracked.
            if (!packLoaded.getBoolean(null) || !renderingWorld.getBoolean(null)) {
                return false;
            }
            begin.invoke(null);
            return true;
        } catch (ReflectiveOperationException failure) {
            // Stop calling a hook that fails.
            begin = null;
            return false;
        }
    }

    /** Closes the bracket opened by a true {@link #begin()}. */
    static void end() {
        // Null when the search found nothing. In that case begin returned false and callers skip
        // this call.
        if (end == null) {
            return;
        }
        try {
            end.invoke(null);
        } catch (ReflectiveOperationException failure) {
            // Stop calling a hook that fails.
            end = null;
        }
    }
}
