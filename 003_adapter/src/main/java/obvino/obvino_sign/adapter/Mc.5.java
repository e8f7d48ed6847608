/*
 * Static helpers that gather the game client calls in one place: reading the version, window and
 * current screen, switching screens, building text and key bindings, posting a line to the local
 * chat, reading sign text, filling the sign edit screen, and aiming or picking a sign slot for the
 * player. No instances are made, and the only mutable state is the reflective field that fillSign
 * finds lazily.
 */
package obvino.obvino_sign.adapter;

import java.lang.reflect.Field;

import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.class_1041;
import net.minecraft.class_155;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2591;
import net.minecraft.class_2625;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_7743;
import net.minecraft.class_8242;

final class Mc {
    /** 看板のブロックエンティティ種別 */
    static final class_2591<?> SIGN = class_2591.field_11911;

    /** 看板編集画面が持つ行の配列のフィールド */
    private static Field signMessages;

    private Mc() {}

    static String version() {
        return class_155.method_16673().comp_4025();
    }

    static class_1041 window(class_310 mc) {
        return mc.method_22683();
    }

    static class_437 screen(class_310 mc) {
        return mc.field_1755;
    }

    /** 画面切り替え */
    static void setScreen(class_310 mc, class_437 screen) {
        mc.method_1507(screen);
    }

    static class_2561 text(String text) {
        return class_2561.method_43470(text);
    }

    /** 自分宛ての chat に出す */
    static void chat(class_310 mc, String message) {
        mc.field_1705.method_1743().method_1812(class_2561.method_43470(message));
    }

    static class_304 newKey(String name, int key) {
        return new class_304(name, class_3675.class_307.field_1668, key, class_304.class_11900.field_62556);
    }

    /** 看板の表と裏の 8 行を繋げた文章 */
    static String signText(class_2625 sign) {
        // Front rows 0–3 come first, then back rows 0–3, joined with no separator, so a front of
        // "ab","c","","" with a blank back gives "abc".
        StringBuilder text = new StringBuilder();
        class_8242 front = sign.method_49853();
        class_8242 back = sign.method_49854();
        for (int i = 0; i < 4; i++)
            text.append(front.method_49859(i, false).getString());
        for (int i = 0; i < 4; i++)
            text.append(back.method_49859(i, false).getString());
        return text.toString();
    }

    /** 看板の編集画面か */
    static boolean isSignEdit(class_437 screen) {
        return screen instanceof class_7743;
    }

    /** 看板の編集画面に 4 行を書き込む */
    static void fillSign(class_437 screen, String[] lines) {
        if (signMessages == null)
            signMessages = Reflect.fieldOfType(class_7743.class, String[].class);
        String[] messages = Reflect.get(signMessages, screen);
        // Exactly four entries are copied, so lines needs at least four, and anything past the
        // fourth is ignored.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    static void look(class_310 mc, float pitch) {
        mc.field_1724.method_36457(pitch);
    }

    /** ホットバーにある看板のスロットを選ぶ */
    static void selectSign(class_310 mc) {
        // Each matching slot 0–8 is selected in turn, so with signs in slots 2 and 7, slot 7 ends
        // up chosen; with none, the selection is unchanged.
        for (int i = 0; i < 9; i++) if (mc.field_1724.method_31548().method_5438(i).method_31574(class_1802.field_8788))
            mc.field_1724.method_31548().method_61496(i);
    }

    static void avoidExactAngles(class_310 mc) {}
}
