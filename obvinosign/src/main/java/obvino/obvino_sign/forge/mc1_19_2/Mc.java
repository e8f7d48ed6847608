/*
 * Wraps the 1.19.2 client calls that the other classes here share in static helpers. It covers
 * screens, chat, keys, reading sign text, filling a sign edit screen, and writing image vertices
 * for both sign renderers. It also nudges the view so it never rests exactly on a 90-degree axis.
 * The message field of SignEditScreen is found lazily and cached in signMessages.
 */
package obvino.obvino_sign.forge.mc1_19_2;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Matrix4f;

import java.lang.reflect.Field;

import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.SharedConstants;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.SignEditScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/**
 * Minecraft 1.19.2 の API 呼び出しをまとめたファサード.
 */
final class Mc {

    /** 本バージョンでの看板ブロックエンティティ種別. */
    static final BlockEntityType<?> SIGN = BlockEntityType.f_58924_;

    private Mc() {
    }

    /** ゲームのバージョン名. */
    static String version() {
        return SharedConstants.m_183709_().getName();
    }

    /** ウィンドウ. */
    static Window window(Minecraft client) {
        return client.m_91268_();
    }

    /** 現在の画面. */
    static Screen screen(Minecraft client) {
        return client.f_91080_;
    }

    /** 画面を切り替える. */
    static void setScreen(Minecraft client, Screen screen) {
        client.m_91152_(screen);
    }

    /** 平文コンポーネント生成ショートカット. */
    static Component text(String plain) {
        return Component.m_237113_(plain);
    }

    /** チャット欄に平文メッセージを表示する. */
    static void chat(Minecraft client, String message) {
        client.f_91065_.m_93076_().m_93785_(Component.m_237113_(message));
    }

    /** キーバインドを生成する. */
    static KeyMapping newKey(String name, int glfwCode) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, glfwCode, "key.categories.misc");
    }

    /** 看板の4行テキストを連結して返す. */
    static String signText(SignBlockEntity sign) {
        StringBuilder builder = new StringBuilder();
        for (int line = 0; line < 4; line++) {
            builder.append(sign.m_155706_(line, false).getString());
        }
        return builder.toString();
    }

    /** 看板編集画面かどうか. */
    static boolean isSignEdit(Screen screen) {
        return screen instanceof SignEditScreen;
    }

    /** 看板編集画面の入力行を差し替える. */
    static void fillSign(Screen screen, String[] lines) {
        // The String[] field is found by type on first use and cached; the lines are then written
        // into the array the screen already holds instead of replacing it.
        if (signMessages == null) {
            signMessages = Reflect.fieldOfType(SignEditScreen.class, String[].class);
        }
        String[] messages = (String[])Reflect.get(signMessages, screen);
        // Exactly four entries are copied, so lines needs at least four elements or arraycopy
        // throws, and any extra elements are ignored.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    /**
     * バッチの頂点 (x, y, z, u, v の 5 要素ずつ) を pose stack の位置行列で変換して積む.
     */
    static void quads(VertexConsumer buf, PoseStack poseStack, SignImage.Batch batch, int light) {
        Matrix4f pose = poseStack.m_85850_().m_85861_();
        float[] vertices = batch.vertices;
        int[] cols = batch.colors;
        // Vertex i reads vertices[5i] to vertices[5i+4], so vertex 2 uses indices 10 to 14; the
        // array must hold at least 5 times vertexCount floats.
        for (int vertex = 0; vertex < batch.vertexCount; vertex++) {
            int index = vertex * 5;
            // With no color array, every vertex gets -1, which has all bits set and unpacks to 255
            // for red, green, blue and alpha.
            int color = cols == null ? -1 : cols[vertex];
            // Colors are packed as ARGB: 0x80FF0000 gives red 255, green 0, blue 0 and alpha 128,
            // and the unsigned shift keeps alpha in 0 to 255.
            buf.m_85982_(pose, vertices[index], vertices[index + 1], vertices[index + 2])
                    .m_6122_(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, color >>> 24)
                    .m_7421_(vertices[index + 3], vertices[index + 4])
                    .m_85969_(light)
                    .m_5752_();
        }
    }

    /** カメラの上下角度を直接設定する. */
    static void look(Minecraft client, float pitch) {
        client.f_91074_.m_146926_(pitch);
    }

    /** ホットバーで看板のあるスロットを選択する. */
    static void selectSign(Minecraft client) {
        // Slots 0 to 8 are all checked with no break, so when several hold Items.f_42438_ the
        // highest index wins; when none does, the selection is unchanged.
        for (int slot = 0; slot < 9; slot++) {
            if (client.f_91074_.m_150109_().m_8020_(slot).m_150930_(Items.f_42438_)) {
                client.f_91074_.m_150109_().f_35977_ = slot;
            }
        }
    }

    /**
     * 視線の角度が 90 度刻みの軸ちょうどにならないよう, 0.05 度ずらす.
     */
    static void avoidExactAngles(Minecraft client) {
        client.f_91074_.m_146926_(awayFromAxis(client.f_91074_.m_146909_(), true));
        client.f_91074_.m_146922_(awayFromAxis(client.f_91074_.m_146908_(), false));
    }

    /**
     * 軸から 0.05 度未満の角度を 0.05 度離す.
     * pitch の ±90 度は範囲内に収まるよう内側へずらす.
     */
    private static float awayFromAxis(float degrees, boolean pitch) {
        // nearest is the closest multiple of 90: for 89.98, round(0.9998) is 1, giving 90 and an
        // offset of -0.02, which is under 0.05, so the angle is moved.
        float nearest = Math.round(degrees / 90f) * 90f;
        float offset = degrees - nearest;
        if (Math.abs(offset) >= 0.05f) {
            return degrees;
        }
        // A pitch near 90 or -90 moves inward, so 89.98 becomes 89.95 and -90 becomes -89.95. A
        // pitch near 0, and any yaw, moves toward the side of its offset: yaw 180.01 becomes
        // 180.05, and an exact 0 becomes 0.05.
        if (pitch && nearest != 0) {
            return nearest > 0 ? nearest - 0.05f : nearest + 0.05f;
        }
        return nearest + (offset < 0 ? -0.05f : 0.05f);
    }

    /**
     * Null until the first fillSign call stores it.
     */
    private static Field signMessages;
}
