/*
 * Gathers the direct client calls the adapter needs: screens, chat, key creation, reading and
 * filling sign text, emitting textured quads, and player actions for self-tests. The other adapter
 * classes go through these helpers rather than calling the client APIs themselves.
 */
package obvino.obvino_sign.forge.mc1_21_3;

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

final class Mc {

    static final BlockEntityType<?> SIGN = BlockEntityType.SIGN;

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

    static Component text(String text) {
        return Component.literal(text);
    }

    static void chat(Minecraft mc, String message) {
        mc.gui.getChat().addMessage(Component.literal(message));
    }

    static KeyMapping newKey(String id, int keyCode) {
        return new KeyMapping(id, InputConstants.Type.KEYSYM, keyCode, "key.categories.misc");
    }

    /**
     * Concatenates the four front lines and then the four back lines, with no separator and using
     * the unfiltered messages. The result is the string drawImage and shouldRender pass to the
     * core.
     */
    static String signText(SignBlockEntity sign) {
        StringBuilder text = new StringBuilder();
        SignText front = sign.getFrontText();
        SignText back = sign.getBackText();
        for (int i = 0; i < 4; i++) {
            text.append(front.getMessage(i, false).getString());
        }
        for (int i = 0; i < 4; i++) {
            text.append(back.getMessage(i, false).getString());
        }
        return text.toString();
    }

    static boolean isSignEdit(Screen screen) {
        return screen instanceof AbstractSignEditScreen;
    }

    private static Field signMessages;

    /**
     * Writes into the edit screen's own message array, which is found once by its String[] type
     * and cached. lines must hold at least four entries, and only the first four are copied.
     */
    static void fillSign(Screen screen, String[] lines) {
        if (signMessages == null) {
            signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
        }
        String[] messages = (String[]) Reflect.get(signMessages, screen);
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    /**
     * Each vertex takes five floats from the batch, x, y, z, u and v, starting at index i*5.
     * Colours are packed ARGB and default to white when the batch has none. For example,
     * 0x80FF0000 gives red 255, green 0, blue 0 and alpha 128; the unsigned shift keeps alpha
     * positive.
     */
    static void quads(VertexConsumer vertices, PoseStack poseStack, SignImage.Batch batch, int light) {
        PoseStack.Pose pose = poseStack.last();
        float[] mesh = batch.vertices;
        int[] colors = batch.colors;
        for (int i = 0; i < batch.vertexCount; i++) {
            int base = i * 5;
            int c = colors == null ? 0xFFFFFFFF : colors[i];
            vertices.addVertex(pose, mesh[base], mesh[base + 1], mesh[base + 2])
                    .setColor((c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF, c >>> 24)
                    .setUv(mesh[base + 3], mesh[base + 4])
                    .setLight(light);
        }
    }

    static void look(Minecraft mc, float pitch) {
        mc.player.setXRot(pitch);
    }

    /**
     * Each hotbar slot holding an oak sign is selected in turn, so the last matching slot of the
     * nine wins. With no match the selection is unchanged.
     */
    static void selectSign(Minecraft mc) {
        for (int slot = 0; slot < 9; slot++) {
            if (mc.player.getInventory().getItem(slot).is(Items.OAK_SIGN)) {
                mc.player.getInventory().selected = slot;
            }
        }
    }

    static void avoidExactAngles(Minecraft mc) {
    }
}
