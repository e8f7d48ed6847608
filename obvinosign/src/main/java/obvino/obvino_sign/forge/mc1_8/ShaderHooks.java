package obvino.obvino_sign.forge.mc1_8;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Calls a shader mod's block-entity pass hooks ({@code beginBlockEntities} /
 * {@code endBlockEntities}) by reflection, when such a mod is present. The
 * lookup runs once, on first use, probing each known class name in turn.
 */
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

    private ShaderHooks() {
        // static only
    }

    private static void search() {
        // Set first, so a failed search is not repeated on every frame.
        searched = true;
        for (String name : CLASS_NAMES) {
            try {
                // All four members must resolve from the same class before any is stored. A
                // partial match leaves them null, and the next name is tried.
                Class<?> shaders = Class.forName(name);
                Method beginMethod = shaders.getMethod("beginBlockEntities");
                Method endMethod = shaders.getMethod("endBlockEntities");
                Field packField = shaders.getField("shaderPackLoaded");
                Field worldField = shaders.getField("isRenderingWorld");
                begin = beginMethod;
                end = endMethod;
                packLoaded = packField;
                renderingWorld = worldField;
                return;
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // try the next class name
            }
        }
    }

    /** Opens the pass only while a shader pack is loaded and the world is rendering.
     * Returns true when end() must close it. */
    static boolean begin() {
        if (!searched) {
            search();
        }
        if (begin == null) {
            return false;
        }
        try {
            // Both flags are checked on every call, since either can change between frames.
            if (!packLoaded.getBoolean(null) || !renderingWorld.getBoolean(null)) {
                return false;
            }
            begin.invoke(null);
            return true;
        } catch (ReflectiveOperationException e) {
            // A failed call disables the begin hook for the rest of the session.
            begin = null;
            return false;
        }
    }

    /**
     * Call only after begin() returned true. Without a shader class this does nothing.
     */
    static void end() {
        if (end == null) {
            return;
        }
        try {
            end.invoke(null);
        } catch (ReflectiveOperationException e) {
            // A failed call disables the end hook for the rest of the session.
            end = null;
        }
    }

}
