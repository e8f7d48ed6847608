package obvino.obvino_sign.adapter;

import java.lang.reflect.Field;

import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.class_1041;
import net.minecraft.class_155;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2591;
import net.minecraft.class_2625;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_498;

/** Minecraft API access */
final class Mc {
    /** the game version's name */
    static String version() {
        // The name of the version object returned by class_155.method_16673().
        return class_155.method_16673().getName();
    }

    /** the sign block entity type */
    static final class_2591<?> SIGN = class_2591.field_11911;

    /** the rendered sign's text, the key renderers look up by */
    static String signText(class_2625 sign) {
        final StringBuilder text = new StringBuilder();
        // The four lines are joined with no separator, so "ab","c" and "a","bc" give the same key.
        for (int line = 0; line < 4; line++)
            text.append(sign.method_11302(line).getString());
        return text.toString();
    }

    static class_1041 window(class_310 mc) {
        return mc.field_1704;
    }

    static class_437 screen(class_310 mc) {
        return mc.field_1755;
    }

    static void setScreen(class_310 mc, class_437 screen) {
        mc.method_1507(screen);
    }

    static class_2561 text(String s) {
        return new class_2585(s);
    }

    static void chat(class_310 mc, String s) {
        mc.field_1705.method_1743().method_1812(new class_2585(s));
    }

    static boolean isSignEdit(class_437 screen) {
        return screen instanceof class_498;
    }

    private static Field signMessages;

    /** the editor's sign field is found by its type, the only class_2625
     * a sign editor holds */
    static void fillSign(class_437 gui, String[] lines) {
        // The lookup runs only on the first call; later calls reuse the cached Field.
        if (signMessages == null)
            signMessages = Reflect.fieldOfType(class_498.class,
                class_2625.class);
        final class_2625 sign =
            (class_2625) Reflect.get(signMessages, gui);
        // lines needs at least four entries; any beyond the fourth are ignored.
        for (int line = 0; line < 4; line++)
            sign.method_11299(line, text(lines[line]));
    }

    static class_304 newKey(String name, int code) {
        return new class_304(name, class_3675.class_307.field_1668, code,
            "key.categories.misc");
    }

    /** sets the player's pitch */
    static void look(class_310 mc, float pitch) {
        // This reads field_1724 without a null check, so call it only while that field is set.
        mc.field_1724.field_5965 = pitch;
    }

    /** selects the last hotbar slot holding a sign */
    static void selectSign(class_310 mc) {
        // There is no break, so a later match replaces an earlier one; if no slot matches, the
        // selection is left unchanged.
        for (int slot = 0; slot < 9; slot++)
            if (mc.field_1724.field_7514.method_5438(slot).method_7909()
                    == class_1802.field_8788)
                mc.field_1724.field_7514.field_7545 = slot;
    }

    /** nothing to do on this version */
    static void avoidExactAngles(class_310 mc) {
    }

    private Mc() {
    }
}
