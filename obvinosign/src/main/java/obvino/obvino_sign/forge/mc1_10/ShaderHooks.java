/*
 * Optionally hooks a shader mod's block-entity pass by reflection, using the first candidate class
 * that exposes both methods and both static boolean fields. begin calls the begin hook only when
 * both flags are true and reports whether it ran. end calls the end hook when one was found.
 */
package obvino.obvino_sign.forge.mc1_10;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Optifine / ShadersMod のシェーダーのブロックエンティティ描画フックを反射で引く。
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
        // Set before the lookup, so a failed search is never retried.
        searched = true;
        for (String name : CLASS_NAMES) {
            try {
                Class<?> shaders = Class.forName(name);
                Method beginMethod = shaders.getMethod("beginBlockEntities");
                Method endMethod = shaders.getMethod("endBlockEntities");
                packLoaded = shaders.getField("shaderPackLoaded");
                renderingWorld = shaders.getField("isRenderingWorld");
                // begin and end are assigned only after all four members resolve, so a non-null
                // begin means both fields are set.
                begin = beginMethod;
                end = endMethod;
                return;
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // 見つからなければ次の候補を試す
            }
        }
    }

    static boolean begin() {
        if (!searched) {
            search();
        }
        if (begin == null) {
            return false;
        }
        try {
            // パック読み込み済みかつワールド描画中のときだけ begin を呼ぶ
            if (!packLoaded.getBoolean(null) || !renderingWorld.getBoolean(null)) {
                return false;
            }
            begin.invoke(null);
            return true;
        } catch (ReflectiveOperationException e) {
            // A failed call disables the begin hook from then on.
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
