/*
 * Collects the direct game calls the adapter uses: screen and chat access, key creation, reading
 * and filling sign text, writing mesh vertices, and adjusting the player's view angles. Most
 * methods forward in one line. fillSign caches its reflected field on first use, and awayFromAxis
 * holds the only arithmetic.
 */
package obvino.obvino_sign.forge.mc1_17_1;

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
import net.minecraft.network.chat.TextComponent;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/** Minecraft 1.17.1 の API 呼び出しをまとめたヘルパ。 */
final class Mc {
    /**
     * Block entity type under which SignRendererBase.install looks up and replaces the sign
     * renderer.
     */
    static final BlockEntityType<?> SIGN = BlockEntityType.f_58924_;
    /**
     * Found on the first fillSign call and reused afterwards.
     */
    private static Field signMessages;

    private Mc() {
    }

    static String version() {
        return SharedConstants.m_136187_().getName();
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

    static Component text(String text) {
        return new TextComponent(text);
    }

    static void chat(Minecraft mc, String message) {
        mc.f_91065_.m_93076_().m_93785_(new TextComponent(message));
    }

    static KeyMapping newKey(String name, int keyCode) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, "key.categories.misc");
    }

    /** 看板の 4 行を連結した文字列。 */
    static String signText(SignBlockEntity sign) {
        StringBuilder text = new StringBuilder();
        // The four lines are joined with no separator, so different splits of the same text give
        // one string and therefore one image lookup.
        for (int i = 0; i < 4; i++) {
            text.append(sign.m_155706_(i, false).getString());
        }
        return text.toString();
    }

    static boolean isSignEdit(Screen screen) {
        return screen instanceof SignEditScreen;
    }

    /** 編集画面が保持する行配列へ直接書き込む。 */
    static void fillSign(Screen screen, String[] lines) {
        if (signMessages == null) {
            // Located as the String[] field of SignEditScreen.
            signMessages = Reflect.fieldOfType(SignEditScreen.class, String[].class);
        }
        String[] messages = (String[]) Reflect.get(signMessages, screen);
        // Exactly four entries are copied in place, so lines must hold at least four elements.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    /** 頂点ごとに x, y, z, u, v の 5 要素で並んだメッシュを出力する。色が無ければ白。 */
    static void quads(VertexConsumer vertices, PoseStack poseStack, SignImage.Batch batch, int light) {
        Matrix4f matrix = poseStack.m_85850_().m_85861_();
        float[] mesh = batch.vertices;
        int[] colors = batch.colors;
        for (int i = 0; i < batch.vertexCount; i++) {
            // Each vertex spans five floats, so vertex i starts at i*5; for example, vertex 2
            // reads mesh[10] through mesh[14].
            int o = i * 5;
            // -1 has every bit set, giving 255 for red, green, blue and alpha.
            int color = colors == null ? -1 : colors[i];
            vertices.m_85982_(matrix, mesh[o], mesh[o + 1], mesh[o + 2])
                    .m_6122_(color >> 16 & 0xff, color >> 8 & 0xff, color & 0xff, color >>> 24)
                    .m_7421_(mesh[o + 3], mesh[o + 4]).m_85969_(light).m_5752_();
        }
    }

    static void look(Minecraft mc, float pitch) {
        mc.f_91074_.m_146926_(pitch);
    }

    static void selectSign(Minecraft mc) {
        // Slots 0 to 8 are all checked without stopping, so when several hold Items.f_42438_ the
        // last one is selected; when none does, the selection is left unchanged.
        for (int slot = 0; slot < 9; slot++) {
            if (mc.f_91074_.m_150109_().m_8020_(slot).m_150930_(Items.f_42438_)) {
                mc.f_91074_.m_150109_().f_35977_ = slot;
            }
        }
    }

    static void avoidExactAngles(Minecraft mc) {
        // The first value is adjusted as vertical, so it is never pushed past ±90; the second is
        // adjusted freely.
        mc.f_91074_.m_146926_(awayFromAxis(mc.f_91074_.m_146909_(), true));
        mc.f_91074_.m_146922_(awayFromAxis(mc.f_91074_.m_146908_(), false));
    }

    /** 90 度の倍数に近すぎる角度を 0.05 度だけずらす。縦方向は ±90 度を越えない向きへずらす。 */
    private static float awayFromAxis(float degrees, boolean vertical) {
        // For 89.98 degrees, nearest is 90 and offset is -0.02, which is inside the 0.05 margin.
        float nearest = Math.round(degrees / 90.0F) * 90.0F;
        float offset = degrees - nearest;
        if (Math.abs(offset) >= 0.05F) {
            return degrees;
        }
        // Vertical angles near ±90 always move toward zero, so both 89.98 and 90.02 become 89.95.
        if (vertical && nearest != 0.0F) {
            return nearest > 0.0F ? nearest - 0.05F : nearest + 0.05F;
        }
        // Otherwise the angle moves to the side it already lies on: 180.01 becomes 180.05, and 0
        // becomes 0.05 because an offset of 0 is not negative.
        return nearest + (offset < 0.0F ? -0.05F : 0.05F);
    }
}
