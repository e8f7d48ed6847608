/*
 * Collects the version-specific client calls the rest of the package uses: screen, window, chat
 * and key access, reading and filling sign text, emitting textured quads from a SignImage batch,
 * and small player actions for self-tests. Its only mutable state is the reflected sign-edit
 * field, looked up on first use.
 */
package obvino.obvino_sign.forge.mc1_18_2;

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

final class Mc {

    static final BlockEntityType<?> SIGN = BlockEntityType.f_58924_;

    /**
     * Cached on the first fillSign call; found by its type and then read reflectively.
     */
    private static Field signMessages;

    private Mc() {}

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

    static Component text(String text) {
        return new TextComponent(text);
    }

    static void chat(Minecraft mc, String message) {
        mc.f_91065_.m_93076_().m_93785_(new TextComponent(message));
    }

    static KeyMapping newKey(String name, int keyCode) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, "key.categories.misc");
    }

    static String signText(SignBlockEntity sign) {
        StringBuilder text = new StringBuilder();
        // Joins the four lines with no separator: lines ab, empty, c and empty give abc.
        for (int i = 0; i < 4; i++) text.append(sign.m_155706_(i, false).getString());
        return text.toString();
    }

    static boolean isSignEdit(Screen screen) {
        return screen instanceof SignEditScreen;
    }

    static void fillSign(Screen screen, String[] lines) {
        if (signMessages == null) {
            signMessages = Reflect.fieldOfType(SignEditScreen.class, String[].class);
        }
        String[] messages = (String[]) Reflect.get(signMessages, screen);
        // Copies exactly four entries, so lines must have at least four and the screen's array at
        // least four.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    // Each vertex in the mesh is x, y, z, u, v.
    static void quads(VertexConsumer vertices, PoseStack poseStack, SignImage.Batch batch, int light) {
        Matrix4f matrix = poseStack.m_85850_().m_85861_();
        float[] mesh = batch.vertices;
        int[] colors = batch.colors;
        for (int i = 0; i < batch.vertexCount; i++) {
            // Stride of five floats per vertex, so mesh must hold vertexCount × 5 values.
            int o = i * 5;
            // A null colour array means every vertex is opaque white.
            int color = colors == null ? 0xFFFFFFFF : colors[i];
            // Colour is ARGB: 0x80FF0000 gives red 255, green 0, blue 0 and alpha 128; the
            // unsigned shift keeps alpha from going negative.
            vertices.m_85982_(matrix, mesh[o], mesh[o + 1], mesh[o + 2])
                    .m_6122_((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, color >>> 24)
                    .m_7421_(mesh[o + 3], mesh[o + 4])
                    .m_85969_(light)
                    .m_5752_();
        }
    }

    static void look(Minecraft mc, float pitch) {
        mc.f_91074_.m_146926_(pitch);
    }

    static void selectSign(Minecraft mc) {
        // Scans slots 0 to 8 without breaking, so when several hold Items.f_42438_ the last
        // matching slot is selected.
        for (int slot = 0; slot < 9; slot++) {
            if (mc.f_91074_.m_150109_().m_8020_(slot).m_150930_(Items.f_42438_)) {
                mc.f_91074_.m_150109_().f_35977_ = slot;
            }
        }
    }

    static void avoidExactAngles(Minecraft mc) {
        // The angle read by m_146909_ is treated as vertical, the one read by m_146908_ as
        // horizontal.
        mc.f_91074_.m_146926_(awayFromAxis(mc.f_91074_.m_146909_(), true));
        mc.f_91074_.m_146922_(awayFromAxis(mc.f_91074_.m_146908_(), false));
    }

    // Nudges an angle lying within 0.05 degrees of a multiple of 90 off that multiple.
    private static float awayFromAxis(float degrees, boolean vertical) {
        float nearest = Math.round(degrees / 90F) * 90F;
        float offset = degrees - nearest;
        if (Math.abs(offset) >= 0.05F) return degrees;
        // Vertical angles move toward zero: 90.01 becomes 89.95 and -89.98 becomes -89.95, staying
        // inside the multiple.
        if (vertical && nearest != 0F) return nearest > 0F ? nearest - 0.05F : nearest + 0.05F;
        // Otherwise the angle moves off on its own side: 180.03 becomes 180.05, 89.97 becomes
        // 89.95, and -0.02 becomes -0.05.
        return nearest + (offset < 0F ? -0.05F : 0.05F);
    }
}
