/*
 * Finds the shader class by reflection, trying each name in CLASS_NAMES in order and keeping the
 * first one that has all four members. WorldPass then wraps its sign drawing in begin and end,
 * which is only done while a pack is loaded and the world is rendering. The lookup runs once,
 * guarded by searched. A reflective failure during a call nulls that method, so later calls return
 * without doing anything.
 */
package obvino.obvino_sign.forge.mc1_8_8;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * OptiFine/Shadersmod の Shaders クラスをリフレクションで探し、看板の描画を
 * {@code beginBlockEntities() ... endBlockEntities()} で囲む。導入されていなければ何もしない。
 */
final class ShaderHooks {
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
        searched = true;
        for (String name : CLASS_NAMES) {
            try {
                Class<?> shaders = Class.forName(name);
                Method beginMethod = shaders.getMethod("beginBlockEntities");
                Method endMethod = shaders.getMethod("endBlockEntities");
                Field pack = shaders.getField("shaderPackLoaded");
                Field world = shaders.getField("isRenderingWorld");
                // Fields are assigned only after all four lookups succeed, so a class missing any
                // member leaves every field null and the next name is tried.
                begin = beginMethod;
                end = endMethod;
                packLoaded = pack;
                renderingWorld = world;
                return;
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // 次の候補へ
            }
        }
    }

    /** Shader pack が読み込まれワールド描画中のときだけ区間を開き、開いたらtrueを返す。 */
    static boolean begin() {
        if (!searched)
            search();
        if (begin == null)
            return false;
        try {
            if (!packLoaded.getBoolean(null) || !renderingWorld.getBoolean(null))
                return false;
            begin.invoke(null);
            return true;
        } catch (ReflectiveOperationException e) {
            // Once begin is nulled, every later call returns false, so WorldPass never calls end
            // for a section that was not opened.
            begin = null;
            return false;
        }
    }

    static void end() {
        // end does no search of its own; it relies on begin having run search first, which holds
        // because WorldPass calls end only after begin returned true.
        if (end == null)
            return;
        try {
            end.invoke(null);
        } catch (ReflectiveOperationException e) {
            end = null;
        }
    }
}
