/*
 * Gathers the client calls that the adapter and platform need. These cover version, window, screen
 * and chat access, key creation, reading and filling signs, emitting vertices for sign images, and
 * player look and hotbar control for self tests. Most methods forward a single call. fillSign
 * caches a reflected field, quads expands a mesh batch into vertices, and avoidExactAngles nudges
 * the view off exact multiples of 90 degrees.
 */
package obvino.obvino_sign.forge.mc1_19_3;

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

import org.joml.Matrix4f;

/** Minecraft 1.19.3 の API 呼び出しをまとめる。 */
final class Mc {

    static final BlockEntityType<?> SIGN = BlockEntityType.f_58924_;

    private Mc() {
    }

    static String version() {
        return SharedConstants.m_183709_().getName();
    }

    static Window window(Minecraft mc) {
        return mc.m_91268_();
    }

    static Screen screen(Minecraft mc) {
        return mc.f_91080_;
    }

    static void setScreen(Minecraft mc, Screen screen) {
        mc.m_91152_(screen);
    }

    static Component text(String s) {
        return Component.m_237113_(s);
    }

    static void chat(Minecraft mc, String text) {
        mc.f_91065_.m_93076_().m_93785_(Component.m_237113_(text));
    }

    static KeyMapping newKey(String description, int defaultKey) {
        return new KeyMapping(description, InputConstants.Type.KEYSYM, defaultKey, "key.categories.misc");
    }

    /**
     * Joins the four unfiltered lines with no separator, so the lines "ab","c" read the same as
     * "a","bc".
     */
    static String signText(SignBlockEntity sign) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(sign.m_155706_(i, false).getString());
        }
        return sb.toString();
    }

    static boolean isSignEdit(Screen screen) {
        return screen instanceof AbstractSignEditScreen;
    }

    // 編集画面の行文字列の配列。初回にリフレクションで解決して使い回す。
    private static Field signMessages;

    static void fillSign(Screen screen, String[] lines) {
        if (signMessages == null) {
            // Finds the String[] field of AbstractSignEditScreen; the lookup runs once and the
            // Field is reused after that.
            signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
        }
        String[] messages = (String[]) Reflect.get(signMessages, screen);
        // Copies exactly four entries into the screen's existing array, so lines needs at least
        // four elements.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    // 頂点は x, y, z, u, v の 5 要素ずつ並ぶ。
    static void quads(VertexConsumer vertices, PoseStack poseStack, SignImage.Batch batch, int light) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        float[] mesh = batch.vertices;
        int[] colors = batch.colors;
        for (int i = 0; i < batch.vertexCount; i++) {
            // Vertex 2, for example, starts at mesh[10].
            int o = i * 5;
            // A null colors array draws every vertex in opaque white.
            int color = colors == null ? 0xFFFFFFFF : colors[i];
            // The position is transformed by the current pose. The colour is unpacked from ARGB:
            // 0x80FF0000 gives red 255, green 0, blue 0 and alpha 128, and the unsigned shift
            // keeps alpha from turning negative.
            vertices.m_252986_(matrix, mesh[o], mesh[o + 1], mesh[o + 2])
                    .m_6122_(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, color >>> 24)
                    .m_7421_(mesh[o + 3], mesh[o + 4])
                    .m_85969_(light).m_5752_();
        }
    }

    static void look(Minecraft mc, float pitch) {
        mc.f_91074_.m_146926_(pitch);
    }

    /**
     * ホットバーで看板を持つスロットを選ぶ（複数あれば最後のもの）。
     */
    static void selectSign(Minecraft mc) {
        // Scans all nine slots without stopping, so the last match wins; if no slot matches, the
        // selection stays unchanged.
        for (int i = 0; i < 9; i++) {
            if (mc.f_91074_.m_150109_().m_8020_(i).m_150930_(Items.f_42438_)) {
                mc.f_91074_.m_150109_().f_35977_ = i;
            }
        }
    }

    /**
     * 視線のピッチとヨーが 90 度の倍数に近すぎるとき、わずかにずらす。
     */
    static void avoidExactAngles(Minecraft mc) {
        mc.f_91074_.m_146926_(awayFromAxis(mc.f_91074_.m_146909_(), true));
        mc.f_91074_.m_146922_(awayFromAxis(mc.f_91074_.m_146908_(), false));
    }

    private static float awayFromAxis(float degrees, boolean vertical) {
        // For example, 89.97 rounds to the nearest value 90 with an offset of -0.03, which is
        // under 0.05, so it gets adjusted.
        float nearest = Math.round(degrees / 90.0f) * 90.0f;
        float offset = degrees - nearest;
        if (Math.abs(offset) >= 0.05f) {
            return degrees;
        }
        // A pitch near 90 becomes 89.95 and one near -90 becomes -89.95. A pitch near 0, and every
        // yaw, fall through to the next line.
        if (vertical && nearest != 0.0f) {
            // 真上・真下からは内側へ逃がす。
            return nearest > 0.0f ? nearest - 0.05f : nearest + 0.05f;
        }
        // Moves to 0.05 from the axis, on the side the value already lies. For example, a yaw of
        // 180.02 becomes 180.05, and an offset of exactly 0 goes to +0.05.
        return nearest + (offset < 0.0f ? -0.05f : 0.05f);
    }
}
