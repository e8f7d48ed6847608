/*
 * Looks up a shaders class by reflection under either of two names and calls its static
 * beginBlockEntities and endBlockEntities around sign drawing. It only does so while that class's
 * shaderPackLoaded and isRenderingWorld static fields are both true. The lookup runs once, lazily,
 * on the first begin() call. Callers must call begin() first, and call end() only when begin()
 * returned true.
 */
package obvino.obvino_sign.forge.mc1_11_2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * OptiFine / Shadersmod のシェーダーパックが有効なとき、看板描画の前後で
 * beginBlockEntities / endBlockEntities を呼ぶ。導入されていなければ何もしない。
 */
final class ShaderHooks {

    /**
     * Tried in order; the first name whose class has both methods and both public fields wins.
     */
    private static final String[] CLASS_NAMES = {
            "net.optifine.shaders.Shaders",
            "shadersmod.client.Shaders"
    };

    /**
     * Set before searching, so a search that finds nothing is never repeated.
     */
    private static boolean searched;
    private static Method begin;
    private static Method end;
    private static Field packLoaded;
    private static Field renderingWorld;

    private ShaderHooks() {
    }

    private static void search() {
        searched = true;
        for (final String name : CLASS_NAMES) {
            try {
                final Class<?> clazz = Class.forName(name);
                final Method beginMethod = clazz.getMethod("beginBlockEntities");
                final Method endMethod = clazz.getMethod("endBlockEntities");
                final Field pack = clazz.getField("shaderPackLoaded");
                final Field world = clazz.getField("isRenderingWorld");
                // The handles are assigned only after all four lookups succeed, so a class missing
                // any one member leaves them all null.
                begin = beginMethod;
                end = endMethod;
                packLoaded = pack;
                renderingWorld = world;
                return;
            } catch (ReflectiveOperationException | LinkageError e) {
                // 未導入。次のクラスを試す。
            }
        }
    }

    /**
     * 看板描画の直前に呼ぶ。呼んだ場合のみ true。戻り値で {@link #end()} の
     * 呼び出しを判断すること。
     */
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
        } catch (ReflectiveOperationException e) {
            // A failed field read or invoke disables begin for good, so later calls return false
            // at once.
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
