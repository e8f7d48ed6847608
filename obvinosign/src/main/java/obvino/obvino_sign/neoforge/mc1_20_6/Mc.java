/*
 * Gathers the Minecraft client calls the other classes need behind small static helpers. These
 * cover version and window access, screen changes, chat, key mappings, reading and filling sign
 * text, emitting textured vertices, and moving or equipping the player.
 */
package obvino.obvino_sign.neoforge.mc1_20_6;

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

/**
 * この Minecraft ビルド版に対する Mojang mapped な呼び出しをまとめた
 * 狭いバインディング層。
 */
final class Mc {
    static final BlockEntityType<?> SIGN = BlockEntityType.SIGN;

    /**
     * Found by type on the first fillSign call and cached after that.
     */
    private static Field signMessages; // AbstractSignEditScreen の String[] フィールド
    private Mc() {
    }

    static String version() {
        return SharedConstants.getCurrentVersion().getName();
    }

    static Window window(Minecraft mc) {
        return mc.getWindow();
    }

    static Screen screen(Minecraft mc) {
        return mc.screen;
    }

    static void setScreen(Minecraft mc, Screen screen) {
        mc.setScreen(screen);
    }

    static Component text(String literal) {
        return Component.literal(literal);
    }

    static void chat(Minecraft mc, String message) {
        mc.gui.getChat().addMessage(Component.literal(message));
    }

    static KeyMapping newKey(String name, int keyCode) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, "key.categories.misc");
    }

    /**
     * Joins the four front lines, then the four back lines, with no separator. A sign whose only
     * text is "A" on the first front line yields "A".
     */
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

    static boolean isSignEdit(Screen screen) {
        return screen instanceof AbstractSignEditScreen;
    }

    static void fillSign(Screen screen, String[] lines) {
        if (signMessages == null) {
            signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
        }
        String[] messages = (String[]) Reflect.get(signMessages, screen);
        // Copies exactly the first four lines, so lines needs at least four entries. They are
        // written into the screen's own array, which changes the text being edited in place.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    static void quads(VertexConsumer vc, PoseStack poseStack,
            SignImage.Batch batch, int light) {
        // Each vertex occupies five floats (x, y, z, u, v) starting at offset i*5.
        Matrix4f pose = poseStack.last().pose();
        float[] v = batch.vertices;
        int[] colors = batch.colors;
        for (int i = 0; i < batch.vertexCount; i++) {
            int o = i * 5;
            // Colors are packed ARGB, so 0x80FF0000 gives red 255, green 0, blue 0 and alpha 128.
            // Without a color array, every vertex is opaque white.
            int rgba = colors == null ? 0xFFFFFFFF : colors[i];
            vc.vertex(pose, v[o], v[o + 1], v[o + 2])
                .color((rgba >> 16) & 0xFF, (rgba >> 8) & 0xFF, rgba & 0xFF, rgba >>> 24)
                .uv(v[o + 3], v[o + 4])
                .uv2(light)
                .endVertex();
        }
    }

    /**
     * Sets the player's pitch directly; callers check that the player exists.
     */
    static void look(Minecraft mc, float pitch) {
        mc.player.setXRot(pitch);
    }

    static void selectSign(Minecraft mc) {
        // Scans the nine hotbar slots without stopping, so the last slot holding an oak sign ends
        // up selected. With none, the selection is unchanged.
        for (int slot = 0; slot < 9; slot++) {
            if (mc.player.getInventory().getItem(slot).is(Items.OAK_SIGN)) {
                mc.player.getInventory().selected = slot;
            }
        }
    }

    /** この版では角度の補正は行わない。 */
    static void avoidExactAngles(Minecraft mc) {
    }
}
