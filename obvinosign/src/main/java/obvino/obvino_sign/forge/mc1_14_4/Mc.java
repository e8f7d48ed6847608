/*
 * Wraps the 1.14.4 client fields and methods that the other classes in this package need, so they
 * touch game internals only through these static helpers. signMessages holds a reflected field
 * that fillSign finds on first use and reuses afterwards.
 */
package obvino.obvino_sign.forge.mc1_14_4;

import java.lang.reflect.Field;

import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.MainWindow;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.EditSignScreen;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.client.util.InputMappings;
import net.minecraft.item.Items;
import net.minecraft.tileentity.SignTileEntity;
import net.minecraft.tileentity.TileEntityType;
import net.minecraft.util.SharedConstants;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;

/**
 * バージョン差を局所化する adapter 経由で Minecraft を触るヘルパー<br>
 * 1.14.4 専用<br>
 * 
 *
 */
final class Mc {
    static final TileEntityType<?> SIGN = TileEntityType.field_200978_i;
    private static Field signMessages;

    private Mc() {
    }

    static String version() {
        return SharedConstants.func_215069_a().getName();
    }

    static MainWindow window(Minecraft mc) {
        return mc.field_195558_d;
    }

    static Screen screen(Minecraft mc) {
        return mc.field_71462_r_2;
    }

    static void setScreen(Minecraft mc, Screen screen) {
        mc.func_147108_a(screen);
    }

    static ITextComponent text(String text) {
        return new StringTextComponent(text);
    }

    static void chat(Minecraft mc, String message) {
        mc.field_71456_v_2.func_146158_b()
            .func_146227_a(new StringTextComponent(message));
    }

    /** 追加キーを生成します<br> */
    static KeyBinding newKey(String name, int keyCode) {
        // The binding uses a KEYSYM key code, such as the 66 Adapter passes, in the
        // key.categories.misc category.
        return new KeyBinding(name, InputMappings.Type.KEYSYM, keyCode, "key.categories.misc");
    }

    /** 看板の文字だけを4段順に連結する */
    static String signText(SignTileEntity sign) {
        // Lines are joined with no separator; "ab", "", "c", "" gives "abc".
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append(sign.func_212366_a(i).getString());
        }
        return text.toString();
    }

    static boolean isSignEdit(Screen screen) {
        return screen instanceof EditSignScreen;
    }

    /** 開いている編集画面の看板へ文字を流し込みます<br> */
    static void fillSign(Screen screen, String[] lines) {
        // Despite its name, this is the SignTileEntity-typed field of EditSignScreen; it is looked
        // up once and cached.
        if (signMessages == null) {
            signMessages = Reflect.fieldOfType(EditSignScreen.class, SignTileEntity.class);
        }
        SignTileEntity sign = (SignTileEntity)Reflect.get(signMessages, screen);
        // Writes exactly four lines, so lines needs at least four entries; any extra entries are
        // ignored.
        for (int i = 0; i < 4; i++) {
            sign.func_212365_a(i, new StringTextComponent(lines[i]));
        }
    }

    /** プレイヤーの縦視線を設定します<br> */
    static void look(Minecraft mc, float pitch) {
        mc.field_71439_g_3.field_70125_A = pitch;
    }

    /** ホットバーの看板アイテムを選択します<br> */
    static void selectSign(Minecraft mc) {
        // The loop does not stop at a match, so the last hotbar slot from 0 to 8 that holds
        // Items.field_222071_kr wins; with no match, the selection is unchanged.
        for (int slot = 0; slot < 9; slot++) {
            if (mc.field_71439_g_3.field_71071_by.func_70301_a(slot).func_77973_b() == Items.field_222071_kr) {
                mc.field_71439_g_3.field_71071_by.field_70461_c = slot;
            }
        }
    }

    /** 1.14.4 では視線の微調整は不要です<br> */
    static void avoidExactAngles(Minecraft mc) {
    }
}
