/*
 * Wraps world sign drawing in a shader mod's block-entity pass, found by reflection. begin() and
 * end() share the static Method and Field slots that search() fills. Each true result from begin()
 * must be paired with one end() call, as WorldPass does.
 */
package obvino.obvino_sign.forge.mc1_7_10;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * OptiFine / Shaders Mod の {@code beginBlockEntities()} / {@code endBlockEntities()} を
 * リフレクションで呼ぶ hook。shader pack が読み込まれ、ワールド描画中のときだけ呼び出す。
 * 対応するクラスが無い場合、search は一度だけ実行され、全 call は no-op になる。
 */
final class ShaderHooks {

    /**
     * Tried in order, and the first class that has all four members is used.
     */
    private static final String[] CLASS_NAMES = {
            "net.optifine.shaders.Shaders",
            "shadersmod.client.Shaders",
    };

    private static boolean searched;
    private static Method begin;
    private static Method end;
    private static Field packLoaded;
    private static Field renderingWorld;

    private ShaderHooks() {
    }

    private static void search() {
        // Set before the lookup, so a search that finds nothing is not repeated.
        searched = true;
        for (String name : CLASS_NAMES) {
            try {
                Class<?> shaders = Class.forName(name);
                Method beginMethod = shaders.getMethod("beginBlockEntities");
                Method endMethod = shaders.getMethod("endBlockEntities");
                Field packLoadedField = shaders.getField("shaderPackLoaded");
                Field renderingWorldField = shaders.getField("isRenderingWorld");
                // Assigned only after all four lookups succeed, so a class missing any member
                // leaves every slot null and the next name is tried.
                begin = beginMethod;
                end = endMethod;
                packLoaded = packLoadedField;
                renderingWorld = renderingWorldField;
                return;
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
        }
    }

    /**
     * @return beginBlockEntities を呼んだ場合 true (呼び出し側は {@link #end()} を呼ぶ)
     */
    static boolean begin() {
        if (!searched) search();
        if (begin == null) return false;
        try {
            // Both static booleans are read with a null target and must be true. Otherwise nothing
            // is begun and the caller must not call end().
            if (!packLoaded.getBoolean(null) || !renderingWorld.getBoolean(null)) return false;
            begin.invoke(null);
            return true;
        } catch (ReflectiveOperationException e) {
            // Clearing begin makes every later call return false at once.
            begin = null;
            return false;
        }
    }

    static void end() {
        if (end == null) return;
        try {
            end.invoke(null);
        } catch (ReflectiveOperationException e) {
            // Clearing end turns every later call into a no-op.
            end = null;
        }
    }
}
