/*
 * Static wrappers over client calls used by the adapter, the platform and the renderers: window
 * and screen access, chat output, key mappings, reading sign text and filling the sign editor,
 * pushing vertex batches, and small actions on the player for self tests. One piece of state is
 * kept: the sign editor's String[] field, looked up on the first fillSign and reused.
 */
package obvino.obvino_sign.neoforge.mc1_21_4;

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
 * Minecraft calls for graphics, screens, input and other runtime parts that change per
 * Minecraft version (the 1.21.4 build).
 */
final class Mc {
    static final BlockEntityType<?> SIGN = BlockEntityType.SIGN;
    /**
     * Found on first use and then reused for every later fill.
     */
    private static Field signMessages;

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

    static KeyMapping newKey(String name, int keyCode) {
        // The misc category places the mapping under the miscellaneous section of the controls
        // list.
        return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode,
                "key.categories.misc");
    }

    /** All four front and then the four back lines, joined. */
    static String signText(SignBlockEntity sign) {
        // Lines are appended with no separator, so the result is all eight lines run together and
        // line boundaries cannot be recovered.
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

    /** Write the four lines into an opened sign editor (the messages array is private; cached). */
    static void fillSign(Screen screen, String[] lines) {
        if (signMessages == null) {
            signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
        }
        String[] messages = (String[]) Reflect.get(signMessages, screen);
        // Copies exactly four entries, so lines and the editor's array must each hold at least
        // four, or arraycopy throws.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    /**
     * Push a pre-transformed batch into the render buffer. Each vertex is five floats: position,
     * then UV; without colors the vertices are opaque white.
     */
    static void quads(VertexConsumer vertices, PoseStack poseStack, SignImage.Batch batch, int light) {
        PoseStack.Pose pose = poseStack.last();
        float[] mesh = batch.vertices;
        int[] colors = batch.colors;
        for (int i = 0; i < batch.vertexCount; i++) {
            // Each vertex takes five floats, x, y, z, u, v, so vertex 2 starts at index 10.
            int o = i * 5;
            int color = colors == null ? 0xFFFFFFFF : colors[i];
            // Colors are ARGB: 0x80FF0000 gives red 255, green 0, blue 0 and alpha 128, with the
            // unsigned shift keeping alpha non-negative.
            vertices.addVertex(pose, mesh[o], mesh[o + 1], mesh[o + 2])
                    .setColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF,
                            color >>> 24)
                    .setUv(mesh[o + 3], mesh[o + 4])
                    .setLight(light);
        }
    }

    static void look(Minecraft mc, float pitch) {
        // Needs a non-null player; callers check before calling.
        mc.player.setXRot(pitch);
    }

    static void selectSign(Minecraft mc) {
        // Scans hotbar slots 0 to 8 without stopping, so the last slot holding an oak sign wins;
        // with none, the selection is unchanged.
        for (int slot = 0; slot < 9; slot++) {
            if (mc.player.getInventory().getItem(slot).is(Items.OAK_SIGN)) {
                mc.player.getInventory().selected = slot;
            }
        }
    }

    /**
     * Kept so callers can use the same method name; it has no effect here.
     */
    static void avoidExactAngles(Minecraft mc) {
        // Nothing to do in this build.
    }
}
