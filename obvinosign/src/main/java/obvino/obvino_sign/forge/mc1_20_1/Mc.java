/*
 * Gathers the Minecraft client calls used by this adapter into small static helpers, so other
 * classes reach the game through one place. Most helpers are one-line forwards. signText,
 * fillSign, quads and selectSign add their own logic, and fillSign caches a reflected field in
 * signMessages after its first use.
 */
package obvino.obvino_sign.forge.mc1_20_1;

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

import org.joml.Matrix4f;

/** バージョンごとに異なる Minecraft API 呼び出しの一点集約。 */
final class Mc {

    static final BlockEntityType<?> SIGN = BlockEntityType.f_58924_;

    /**
     * The String[]-typed field of AbstractSignEditScreen, looked up by type on the first fillSign
     * call and reused afterwards.
     */
    private static Field signMessages;

    private Mc() {
    }

    static String version() {
        return SharedConstants.m_183709_().m_132493_();
    }

    static Window window(final Minecraft mc) {
        return mc.m_91268_();
    }

    static Screen screen(final Minecraft mc) {
        return mc.f_91080_;
    }

    static void setScreen(final Minecraft mc, final Screen screen) {
        mc.m_91152_(screen);
    }

    /** 文字列をそのまま表示するコンポーネントへ変換する。 */
    static Component text(final String s) {
        return Component.m_237113_(s);
    }

    /** チャット欄への一行通知。 */
    static void chat(final Minecraft mc, final String message) {
        mc.f_91065_.m_93076_().m_93785_(Component.m_237113_(message));
    }

    static KeyMapping newKey(final String name, final int glfwKey) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, glfwKey, "key.categories.misc");
    }

    /** 看板の表面と裏面の 4 行ずつを連結した文字列。 */
    static String signText(final SignBlockEntity sign) {
        final StringBuilder text = new StringBuilder();
        final SignText front = sign.m_277142_();
        final SignText back = sign.m_277159_();
        for (int i = 0; i < 4; i++) {
            text.append(front.m_277138_(i, false).getString());
        }
        for (int i = 0; i < 4; i++) {
            text.append(back.m_277138_(i, false).getString());
        }
        return text.toString();
    }

    static boolean isSignEdit(final Screen screen) {
        return screen instanceof AbstractSignEditScreen;
    }

    /** 看板編集画面の行配列へ 4 行を直接書き込む。 */
    static void fillSign(final Screen screen, final String[] lines) {
        if (signMessages == null) {
            signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
        }
        final String[] messages = (String[]) Reflect.get(signMessages, screen);
        // Copies exactly four entries, so lines must hold at least 4 and the screen's array must
        // hold 4; otherwise arraycopy throws.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    /** メッシュを現在の行列で描く。頂点は x, y, z, u, v の 5 要素ずつ並ぶ。 */
    static void quads(
            final VertexConsumer vertices,
            final PoseStack poseStack, final SignImage.Batch batch, final int light) {
        final Matrix4f matrix = poseStack.m_85850_().m_252922_();
        final float[] mesh = batch.vertices;
        final int[] colors = batch.colors;
        // Reads 5 floats per vertex, so vertices must hold at least vertexCount*5 entries; for
        // example, vertex 2 starts at index 10.
        for (int i = 0; i < batch.vertexCount; i++) {
            final int o = i * 5;
            // Without a colour array, every vertex uses -1 (0xFFFFFFFF), which unpacks to 255 for
            // each channel. The colour int is split as ARGB into R, G, B and A. Alpha uses >>> so
            // the top byte stays within 0–255 instead of turning negative.
            final int c = colors == null ? -1 : colors[i];
            vertices.m_252986_(matrix, mesh[o], mesh[o + 1], mesh[o + 2])
                    .m_6122_((c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF, c >>> 24)
                    .m_7421_(mesh[o + 3], mesh[o + 4])
                    .m_85969_(light)
                    .m_5752_();
        }
    }

    static void look(final Minecraft mc, final float pitch) {
        mc.f_91074_.m_146926_(pitch);
    }

    static void selectSign(final Minecraft mc) {
        // Scans hotbar indices 0–8 for a stack where m_150930_ is true for Items.f_42438_. The
        // loop does not stop early, so when several slots match, the last matching slot is
        // selected.
        for (int i = 0; i < 9; i++) {
            if (mc.f_91074_.m_150109_().m_8020_(i).m_150930_(Items.f_42438_)) {
                mc.f_91074_.m_150109_().f_35977_ = i;
            }
        }
    }

    /**
     * Has no effect in this class, although Adapter calls it on every tick when the loader is
     * forge and a player exists.
     */
    static void avoidExactAngles(final Minecraft mc) {
    }
}
