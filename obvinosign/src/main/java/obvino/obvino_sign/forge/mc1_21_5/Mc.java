/*
 * Gathers the 1.21.5 client calls into one place: window and screen access, chat, key creation,
 * and sign text. It also writes pending lines into the sign edit screen by reflection. For
 * rendering it writes image batches as vertices with colour, UV and light. Several self-test
 * helpers here need an existing player.
 */
package obvino.obvino_sign.forge.mc1_21_5;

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
 * 1.21.5 系の Minecraft API 呼び出しをまとめた窓口。
 */
final class Mc {

    /** 看板のブロックエンティティタイプ。 */
    static final BlockEntityType<?> SIGN = BlockEntityType.SIGN;

    /** 看板編集画面の行配列フィールドのキャッシュ。 */
    private static Field signMessages;

    private Mc() {
    }

    /** 実行中の Minecraft のバージョン。 */
    static String version() {
        return SharedConstants.getCurrentVersion().getName();
    }

    /** 描画ウィンドウ。 */
    static Window window(final Minecraft mc) {
        return mc.getWindow();
    }

    /** 開いている画面。 */
    static Screen screen(final Minecraft mc) {
        return mc.screen;
    }

    /** 画面を開く。 */
    static void setScreen(final Minecraft mc, final Screen screen) {
        mc.setScreen(screen);
    }

    /** 装飾のない文字列のコンポーネント。 */
    static Component text(final String text) {
        return Component.literal(text);
    }

    /** チャット欄にメッセージを出す。 */
    static void chat(final Minecraft mc, final String message) {
        mc.gui.getChat().addMessage(Component.literal(message));
    }

    /** 「その他」カテゴリのキー割り当てを作る。 */
    static KeyMapping newKey(final String name, final int keyCode) {
        return new KeyMapping(
                name, InputConstants.Type.KEYSYM, keyCode, "key.categories.misc");
    }

    /** 看板の表裏 4 行ずつを連結した文字列。 */
    static String signText(final SignBlockEntity sign) {
        final StringBuilder text = new StringBuilder();
        final SignText front = sign.getFrontText();
        final SignText back = sign.getBackText();
        // Joins the four front lines and then the four back lines, with no separator, using false
        // for getMessage's second argument.
        for (int i = 0; i < 4; i++) {
            text.append(front.getMessage(i, false).getString());
        }
        for (int i = 0; i < 4; i++) {
            text.append(back.getMessage(i, false).getString());
        }
        return text.toString();
    }

    /** 開いている画面が看板編集か。 */
    static boolean isSignEdit(final Screen screen) {
        return screen instanceof AbstractSignEditScreen;
    }

    /** 編集画面の行配列を型で探し、4 行を直接書き込む。 */
    static void fillSign(final Screen screen, final String[] lines) {
        if (signMessages == null) {
            // The first String[] field of AbstractSignEditScreen is taken to be the line array.
            signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
        }
        final String[] messages = (String[]) Reflect.get(signMessages, screen);
        // Copies exactly four entries, so lines must hold at least four.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    /**
     * バッチの頂点を書き込む。1 頂点は位置 xyz と UV の 5 要素で、
     * 色がなければ白で描く。
     */
    static void quads(final VertexConsumer vertices,
                      final PoseStack poseStack,
                      final SignImage.Batch batch,
                      final int light) {
        final PoseStack.Pose pose = poseStack.last();
        final float[] mesh = batch.vertices;
        final int[] colors = batch.colors;
        for (int i = 0; i < batch.vertexCount; i++) {
            // Each vertex takes five floats, x y z u v, so vertex i starts at index i*5; vertex 2
            // starts at 10.
            final int o = i * 5;
            // With no colour array, every vertex is opaque white.
            final int color = colors == null ? 0xFFFFFFFF : colors[i];
            // Unpacks ARGB; alpha uses >>> so the top byte does not sign-extend. For example,
            // 0x80FF0000 gives red 255, green 0, blue 0, alpha 128.
            vertices.addVertex(pose, mesh[o], mesh[o + 1], mesh[o + 2])
                    .setColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, color >>> 24)
                    .setUv(mesh[o + 3], mesh[o + 4])
                    .setLight(light);
        }
    }

    /** プレイヤーの縦の角度を設定する（自己テスト用）。 */
    static void look(final Minecraft mc, final float pitch) {
        // Needs a non-null player; the platform caller checks for one.
        mc.player.setXRot(pitch);
    }

    /** ホットバーにあるオークの看板のスロットを選ぶ。 */
    static void selectSign(final Minecraft mc) {
        // The loop does not break, so when several hotbar slots hold oak signs, the last one is
        // selected.
        for (int slot = 0; slot < 9; slot++) {
            if (mc.player.getInventory().getItem(slot).is(Items.OAK_SIGN)) {
                mc.player.getInventory().setSelectedSlot(slot);
            }
        }
    }

    /** この版では何もしない。 */
    static void avoidExactAngles(final Minecraft mc) {
    }
}
