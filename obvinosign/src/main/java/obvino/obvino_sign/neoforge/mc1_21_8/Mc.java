/*
 * Gathers the direct Minecraft client calls used by the other classes: screens, chat, key
 * mappings, sign text, sign edit lines, vertex output, player pitch and hotbar selection. Its only
 * mutable state is the reflected String[] field of the sign edit screen, which is looked up on the
 * first fillSign call and then reused.
 */
package obvino.obvino_sign.neoforge.mc1_21_8;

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
 * Minecraft API の呼び出しをここに集約する。
 */
final class Mc {

    /** 看板のブロックエンティティ種別。 */
    static final BlockEntityType<?> SIGN = BlockEntityType.SIGN;

    /** 看板編集画面の行文字列配列。 */
    private static Field signMessages;

    private Mc() {
    }

    static String version() {
        return SharedConstants.getCurrentVersion().name();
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

    static Component text(String value) {
        return Component.literal(value);
    }

    /** チャット欄にメッセージを表示する。 */
    static void chat(Minecraft mc, String message) {
        mc.gui.getChat().addMessage(Component.literal(message));
    }

    static KeyMapping newKey(String name, int keyCode) {
        // KEYSYM marks keyCode as a keyboard key code; the mapping is listed under the misc
        // category.
        return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, "key.categories.misc");
    }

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

    /** 看板編集画面の 4 行へ文字列を書き込む。 */
    static void fillSign(Screen screen, String[] lines) {
        // The field is found once by type and cached; fieldOfType takes the String[] field of
        // AbstractSignEditScreen.
        if (signMessages == null) {
            // String[] 型のフィールドを型から探す。
            signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
        }
        String[] messages = (String[]) Reflect.get(signMessages, screen);
        // Copies exactly four entries, so lines needs at least four elements; longer arrays are
        // cut to their first four.
        System.arraycopy(lines, 0, messages, 0, 4);
    }

    /**
     * 頂点バッファへ追加する。各頂点は x, y, z, u, v の 5 要素で、色が無ければ白にする。
     */
    static void quads(VertexConsumer vertices, PoseStack poseStack, SignImage.Batch batch, int light) {
        PoseStack.Pose pose = poseStack.last();
        float[] mesh = batch.vertices;
        int[] colors = batch.colors;
        for (int i = 0; i < batch.vertexCount; i++) {
            // Vertices take 5 floats each, so vertex i starts at i*5; for example, vertex 2 reads
            // mesh[10] to mesh[14] as x, y, z, u, v.
            int o = i * 5;
            // Colors are packed ARGB. The shifts extract red, green and blue, and >>> 24 gives
            // alpha unsigned; for example, 0x80FF0000 becomes r=255, g=0, b=0, a=128.
            int color = colors == null ? 0xFFFFFFFF : colors[i];
            vertices.addVertex(pose, mesh[o], mesh[o + 1], mesh[o + 2])
                    .setColor(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, color >>> 24)
                    .setUv(mesh[o + 3], mesh[o + 4])
                    .setLight(light);
        }
    }

    /** 視線のピッチを設定する。 */
    static void look(Minecraft mc, float pitch) {
        // Requires a player; PlatformImpl.selfTestLook checks for one before calling.
        mc.player.setXRot(pitch);
    }

    /** ホットバーにある樫の看板のスロットを選ぶ。 */
    static void selectSign(Minecraft mc) {
        // The loop doesn't stop at a match, so when several hotbar slots hold oak signs the last
        // of slots 0–8 is selected; with none, the selection is unchanged.
        for (int slot = 0; slot < 9; slot++) {
            if (mc.player.getInventory().getItem(slot).is(Items.OAK_SIGN)) {
                mc.player.getInventory().setSelectedSlot(slot);
            }
        }
    }

    /** この版では何もしない。 */
    static void avoidExactAngles(Minecraft mc) {
    }
}
