/*
 * Gathers the Minecraft calls the adapter makes into static helpers. They cover version, window,
 * screen and chat access, key creation, reading and filling sign text, and emitting baked sign
 * meshes as vertices. The only state kept is the editor's message field, which is found by
 * reflection on first use.
 */
package obvino.obvino_sign.forge.mc1_20_6;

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

/** Wraps the Minecraft calls the rest of the adapter uses. */
final class Mc {
    /**
     * Block-entity type of signs, exposed as a constant.
     */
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

    static KeyMapping newKey(String name, int key) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, key, "key.categories.misc");
    }

    /** The plain text of a sign's front and back lines joined into one string. */
    static String signText(SignBlockEntity sign) {
        StringBuilder text = new StringBuilder();
        SignText front = sign.getFrontText();
        SignText back = sign.getBackText();
        // Four lines per side are read with filtering off, front first, and joined with no
        // separator, so a front reading "A" and "B" gives "AB" followed by any back text.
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

    /**
     * The sign editor's String[] field, looked up on the first fillSign call and reused after
     * that.
     */
    private static Field signMessages;

    static void fillSign(Screen screen, String[] lines) {
        if (signMessages == null) {
            signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
        }
        String[] messages = (String[]) Reflect.get(signMessages, screen);
        // Copies exactly four lines into the editor's own array in place, so the editor shows
        // them. lines must have at least four entries.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    /** Emits a baked sign batch as quads from one matrix lookup. */
    static void quads(VertexConsumer vertices, PoseStack poseStack, SignImage.Batch batch, int light) {
        // The matrix is read once and applied to every vertex of the batch.
        Matrix4f matrix = poseStack.last().pose();
        float[] mesh = batch.vertices;
        int[] colors = batch.colors; // null when the batch is untinted; drawn white
        for (int i = 0; i < batch.vertexCount; i++) {
            // Each vertex takes five floats: x, y, z, u and v. Vertex 2 starts at index 10.
            int o = i * 5;
            // -1 is 0xFFFFFFFF, which is opaque white.
            int color = colors == null ? -1 : colors[i];
            // Colors are ARGB. Red, green and blue are masked out of bits 16, 8 and 0. Alpha uses
            // an unsigned shift, so 0xFF000000 gives 255 instead of -1.
            vertices.vertex(matrix, mesh[o], mesh[o + 1], mesh[o + 2])
                    .color((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, color >>> 24)
                    .uv(mesh[o + 3], mesh[o + 4])
                    .uv2(light)
                    .endVertex();
        }
    }

    /** Points the player's view (selftest only). */
    static void look(Minecraft mc, float pitch) {
        mc.player.setXRot(pitch);
    }

    /** Equips a sign before the selftest's use-key click. */
    static void selectSign(Minecraft mc) {
        // Scans hotbar slots 0 to 8 and leaves the last one that holds an oak sign selected; with
        // none, the selection is unchanged.
        for (int slot = 0; slot < 9; slot++) {
            if (mc.player.getInventory().getItem(slot).is(Items.OAK_SIGN)) {
                mc.player.getInventory().selected = slot;
            }
        }
    }

    /** Nothing to do on this version; kept so {@link Adapter} can call it unconditionally. */
    static void avoidExactAngles(Minecraft mc) {
    }
}
