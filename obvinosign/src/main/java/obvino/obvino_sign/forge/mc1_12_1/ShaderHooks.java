package obvino.obvino_sign.forge.mc1_12_1;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Optional OptiFine shader-pack hooks.
 *
 * <p>Wraps the world sign pass in OptiFine's
 * {@code Shaders.beginBlockEntities()}/{@code endBlockEntities()} while a shader
 * pack is loaded and the world is being rendered. The hooks are resolved lazily
 * by name and silently skipped when neither OptiFine variant is present.
 */
final class ShaderHooks {
    private ShaderHooks() {
    }

    private static final String[] CLASS_NAMES = {
            "net.optifine.shaders.Shaders",
            "shadersmod.client.Shaders"
    };

    private static boolean searched;
    private static Method begin;
    private static Method end;
    private static Field packLoaded;
    private static Field renderingWorld;

    private static void search() {
        // searched is set before the lookup, so a failed search never runs again; begin then stays
        // null and every later call returns false.
        searched = true;
        for (String name : CLASS_NAMES) {
            try {
                Class<?> shaders = Class.forName(name);
                Method b = shaders.getMethod("beginBlockEntities");
                Method e = shaders.getMethod("endBlockEntities");
                Field sp = shaders.getField("shaderPackLoaded");
                Field rw = shaders.getField("isRenderingWorld");
                // All four members are assigned only after every lookup for this variant
                // succeeded, so a non-null begin means both fields are usable too.
                begin = b;
                end = e;
                packLoaded = sp;
                renderingWorld = rw;
                return;
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // not this variant
            }
        }
    }

    /**
     * Opens OptiFine's block-entity pass if a shader pack is loaded and the world is
     * being rendered. Returns true iff the matching {@link #end()} must be called.
     */
    static boolean begin() {
        if (!searched) {
            search();
        }
        if (begin == null) {
            return false;
        }
        try {
            // Both flags are static fields, read with a null receiver.
            if (!packLoaded.getBoolean(null) || !renderingWorld.getBoolean(null)) {
                return false;
            }
            begin.invoke(null);
            return true;
        } catch (ReflectiveOperationException e) {
            begin = null; // disable after a failed call
            return false;
        }
    }

    /**
     * Call only after begin() returned true; end is null until begin() has run the search.
     */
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
