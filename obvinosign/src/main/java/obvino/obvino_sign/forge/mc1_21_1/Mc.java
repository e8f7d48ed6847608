package obvino.obvino_sign.forge.mc1_21_1;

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
 * Minecraft API calls shared by the 1.21.1 adapter.
 */
final class Mc {

    /**
     * The block-entity type whose renderer gets swapped.
     */
    static final BlockEntityType<?> SIGN = BlockEntityType.SIGN;

    // The sign editor's field holding the lines being edited, resolved once.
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

    static Component text(String s) {
        return Component.literal(s);
    }

    /** Adds a message to the chat box. */
    static void chat(Minecraft mc, String message) {
        mc.gui.getChat().addMessage(Component.literal(message));
    }

    // --------------------------------------------------------------------- key

    static KeyMapping newKey(String name, int keyCode) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, "key.categories.misc");
    }

    // --------------------------------------------------------------------- block entities

    /** The sign's front and back lines, concatenated. */
    static String signText(SignBlockEntity sign) {
        // Eight lines joined with no separator, front first, so "ab" on one line matches "a" and
        // "b" on two.
        StringBuilder text = new StringBuilder();
        SignText front = sign.getFrontText();
        SignText back = sign.getBackText();
        // false selects the unfiltered message.
        for (int i = 0; i < 4; i++) text.append(front.getMessage(i, false).getString());
        for (int i = 0; i < 4; i++) text.append(back.getMessage(i, false).getString());
        return text.toString();
    }

    // --------------------------------------------------------------------- signs

    static boolean isSignEdit(Screen screen) {
        return screen instanceof AbstractSignEditScreen;
    }

    /**
     * Write the first four lines into the open sign editor's line array.
     */
    static void fillSign(Screen screen, String[] lines) {
        if (signMessages == null) {
            // The first String[] field on the editor is taken as its line array.
            signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
        }
        String[] messages = (String[]) Reflect.get(signMessages, screen);
        // lines must hold at least four entries; anything past four is ignored.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    // --------------------------------------------------------------------- rendering

    /**
     * Submit one {@link SignImage.Batch} (x, y, z, u, v per vertex, ARGB colors,
     * white when there are none).
     */
    static void quads(VertexConsumer vertices, PoseStack poseStack, SignImage.Batch batch, int light) {
        PoseStack.Pose pose = poseStack.last();
        float[] mesh = batch.vertices;
        int[] colors = batch.colors;
        for (int i = 0; i < batch.vertexCount; i++) {
            // Five floats per vertex, so vertex 2 starts at index 10.
            int base = i * 5;
            // Without colors, every vertex is opaque white.
            int argb = colors == null ? 0xFFFFFFFF : colors[i];
            // Unpacks ARGB: 0x80FF0000 gives red 255, green 0, blue 0, alpha 128. The >>> keeps
            // alpha from going negative.
            vertices.addVertex(pose, mesh[base], mesh[base + 1], mesh[base + 2])
                    .setColor((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, argb >>> 24)
                    .setUv(mesh[base + 3], mesh[base + 4])
                    .setLight(light);
        }
    }

    // --------------------------------------------------------------------- self-test

    /** Set the player's pitch. */
    static void look(Minecraft mc, float pitch) {
        // Requires a player; the caller checks for one.
        mc.player.setXRot(pitch);
    }

    /** Select an oak sign in the hot bar. */
    static void selectSign(Minecraft mc) {
        // The loop does not stop early, so the last matching slot wins.
        for (int slot = 0; slot < 9; slot++) {
            if (mc.player.getInventory().getItem(slot).is(Items.OAK_SIGN)) {
                mc.player.getInventory().selected = slot;
            }
        }
    }

    /** Nothing to do on this version. */
    static void avoidExactAngles(Minecraft mc) {
    }
}
