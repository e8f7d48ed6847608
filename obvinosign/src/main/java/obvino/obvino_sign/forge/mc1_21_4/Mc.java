/*
 * Collects the game API calls the adapter needs: window, screen and chat access, key creation,
 * reading sign text, filling the sign edit screen, writing sign image vertices and the self-test
 * player controls. The one field reached by reflection is looked up on first use and cached.
 */
package obvino.obvino_sign.forge.mc1_21_4;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;

import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.SharedConstants;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractSignEditScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;

/**
 * 対応 Minecraft のバージョン差を吸収するユーティリティ。
 * ゲームの API に触れる処理をここに集め、各プラットフォームから使う。
 */
final class Mc {

    static final BlockEntityType<?> SIGN = BlockEntityType.SIGN;

    private Mc() {
    }

    /** 実行中のゲーム版の名前。 */
    static String version() {
        return SharedConstants.getCurrentVersion().getName();
    }

    /** ゲームのウィンドウを返す。 */
    static Window window(Minecraft mc) {
        return mc.getWindow();
    }

    /** 表示中の画面を返す。 */
    static Screen screen(Minecraft mc) {
        return mc.screen;
    }

    /** 画面を切り替える。 */
    static void setScreen(Minecraft mc, Screen screen) {
        mc.setScreen(screen);
    }

    /** 文字列をテキスト部品にする。 */
    static Component text(String s) {
        return Component.literal(s);
    }

    static void chat(Minecraft mc, String message) {
        mc.gui.getChat().addMessage(Component.literal(message));
    }

    /** 呼び出し用のキーを作る。 */
    static KeyMapping newKey(String name, int keyCode) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, "key.categories.misc");
    }

    /** 表と裏の全行をつなげた本文を返す。 */
    static String signText(SignBlockEntity sign) {
        StringBuilder sb = new StringBuilder();
        SignText front = sign.getFrontText();
        SignText back = sign.getBackText();
        for (int i = 0; i < 4; i++) {
            sb.append(front.getMessage(i, false).getString());
        }
        for (int i = 0; i < 4; i++) {
            sb.append(back.getMessage(i, false).getString());
        }
        return sb.toString();
    }

    /** 標識の編集画面かどうか。 */
    static boolean isSignEdit(Screen screen) {
        return screen instanceof AbstractSignEditScreen;
    }

    private static Field signMessages;

    /**
     * 標識の編集画面が持つ行配列へ、先頭 4 行を書き込む。
     */
    static void fillSign(Screen screen, String[] lines) {
        if (signMessages == null) {
            // Uses the String[] field that Reflect.fieldOfType finds on AbstractSignEditScreen,
            // cached after the first call.
            signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
        }
        String[] messages = (String[]) Reflect.get(signMessages, screen);
        // Writes into the screen's own array; lines and that array both need at least 4 entries,
        // and entries past the fourth are ignored.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    /**
     * バッチの頂点を書き出す。
     *
     * 頂点ごとに位置 3 要素と UV 2 要素の 5 要素。色が無ければ白。
     */
    static void quads(VertexConsumer vertices, PoseStack poseStack, SignImage.Batch batch, int light) {
        PoseStack.Pose pose = poseStack.last();
        float[] v = batch.vertices;
        int[] cc = batch.colors;
        for (int i = 0; i < batch.vertexCount; i++) {
            // Vertex i starts at float i * 5 with x, y, z, then u, v; vertex 2 reads v[10] to
            // v[14].
            int o = i * 5;
            // Colors are ARGB; -1 when absent unpacks to 255 in every channel, opaque white, and
            // 0x80FF0000 gives red 255, green and blue 0, alpha 128.
            int arg = cc == null ? -1 : cc[i];
            vertices.addVertex(pose, v[o], v[o + 1], v[o + 2])
                    .setColor((arg >> 16) & 0xFF, (arg >> 8) & 0xFF, arg & 0xFF, arg >>> 24)
                    .setUv(v[o + 3], v[o + 4])
                    .setLight(light);
        }
    }

    /** 視線を変える。 */
    static void look(Minecraft mc, float pitch) {
        // Needs a player; PlatformImpl checks for one before calling.
        mc.player.setXRot(pitch);
    }

    /** ホットバーにあるオークの標識を選ぶ。 */
    static void selectSign(Minecraft mc) {
        // Every hotbar slot from 0 to 8 is checked and each match overwrites the selection, so the
        // last oak sign wins; with no match the selection stays as it was.
        for (int s = 0; s < 9; s++) {
            if (mc.player.getInventory().getItem(s).is(Items.OAK_SIGN)) {
                mc.player.getInventory().selected = s;
            }
        }
    }

    /** この版では何もしない。 */
    static void avoidExactAngles(Minecraft mc) {
    }
}
