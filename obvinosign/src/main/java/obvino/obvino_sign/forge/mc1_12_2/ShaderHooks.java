package obvino.obvino_sign.forge.mc1_12_2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Brackets sign drawing with the shader mod's block-entity hooks while a shader pack renders
 * the world.
 *
 * <p>Both known class names are probed by reflection; where no class is found the hooks are
 * inert.
 */
final class ShaderHooks {

    private ShaderHooks() {}

    private static final String[] CLASS_NAMES = {
            "net.optifine.shaders.Shaders",
            "shadersmod.client.Shaders",
    };

    private static boolean searched;
    private static Method begin;
    private static Method end;
    private static Field packLoaded;
    private static Field renderingWorld;

    private static void search() {
        // Set first, so a failed search is not repeated every frame.
        searched = true;
        for (String name : CLASS_NAMES) {
            try {
                Class<?> shaders = Class.forName(name);
                Method beginBlockEntities = shaders.getMethod("beginBlockEntities");
                Method endBlockEntities = shaders.getMethod("endBlockEntities");
                packLoaded = shaders.getField("shaderPackLoaded");
                renderingWorld = shaders.getField("isRenderingWorld");
                // Both hooks are assigned only after all four lookups succeed. If any member is
                // missing, begin stays null and the hooks stay inert.
                begin = beginBlockEntities;
                end = endBlockEntities;
                return;
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // this class is not installed
            }
        }
    }

    /**
     * @return {@code true} when block-entity rendering was bracketed - only whilst a shader
     *         pack renders the world does anything happen
     */
    static boolean begin() {
        if (!searched) {
            search();
        }
        if (begin == null) {
            return false;
        }
        try {
            // The fields are static, so they are read with a null receiver.
            if (!packLoaded.getBoolean(null) || !renderingWorld.getBoolean(null)) {
                return false;
            }
            begin.invoke(null);
            return true;
        } catch (ReflectiveOperationException e) {
            begin = null; // stop trying after a failure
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
            // After one failure, end stops being invoked.
            end = null;
        }
    }
}
