/*
 * Links to a shader mod's Shaders class, when one is present, entirely by reflection. On the first
 * begin call each candidate class name is tried in order, and the first class that has both
 * methods and both public static fields is kept. begin reports whether beginBlockEntities was
 * called, and a caller must call end only in that case. Any failed reflective call disables the
 * matching hook for the rest of the session.
 */
package obvino.obvino_sign.forge.mc1_11;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * OptiFine / ShadersMod のシェーダー連携.
 * シェーダーパックが有効でワールド描画中のときだけ、Shaders クラスへ
 * ブロックエンティティ描画の開始 / 終了を通知する.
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
    }

    private static void search() {
        // searched is set before the loop, so a search that finds nothing is never repeated.
        searched = true;
        for (String name : CLASS_NAMES) {
            try {
                Class<?> shaders = Class.forName(name);
                Method beginMethod = shaders.getMethod("beginBlockEntities");
                Method endMethod = shaders.getMethod("endBlockEntities");
                Field packLoadedField = shaders.getField("shaderPackLoaded");
                Field renderingWorldField = shaders.getField("isRenderingWorld");
                // The members are stored only after all four lookups succeed, so a class that has
                // just some of them leaves everything null and the next name is tried.
                begin = beginMethod;
                end = endMethod;
                packLoaded = packLoadedField;
                renderingWorld = renderingWorldField;
                return;
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // 次の候補を試す
            }
        }
    }

    /**
     * シェーダーパックが有効かつワールド描画中なら beginBlockEntities を呼んで true を返す.
     * それ以外は何もせず false.
     */
    static boolean begin() {
        if (!searched) search();
        if (begin == null) return false;
        try {
            // The shader flags are read as static booleans (null receiver); either flag being
            // false skips the call without disabling the hook.
            if (!packLoaded.getBoolean(null) || !renderingWorld.getBoolean(null)) return false;
            begin.invoke(null);
            return true;
        } catch (ReflectiveOperationException e) {
            begin = null; // 失敗したら以後は呼ばない
            return false;
        }
    }

    /** endBlockEntities を呼ぶ. */
    static void end() {
        // end never runs the search itself; before a successful begin lookup it is null and the
        // call does nothing.
        if (end == null) return;
        try {
            end.invoke(null);
        } catch (ReflectiveOperationException e) {
            end = null;
        }
    }
}
