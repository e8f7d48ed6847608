/*
 * Gathers the version-dependent Minecraft calls for this package in one place. Most are one-line
 * forwards. signText, fillSign, quads and selectSign hold the sign and inventory logic, and
 * fillSign caches its reflected field in signMessages.
 */
package obvino.obvino_sign.neoforge.mc1_21_5;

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
 * バージョンごとに異なるMinecraftのAPIを呼び分ける箇所。
 */
final class Mc {
  private Mc() {
  }

  static final BlockEntityType<?> SIGN = BlockEntityType.SIGN;

  /**
   * Found on the first fillSign call and reused after that.
   */
  private static Field signMessages;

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
    // The name also serves as the options key, so the binding is saved as key_MarumaSign, which
    // Adapter reads back.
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

  static void fillSign(Screen screen, String[] lines) {
    // 編集画面が持つ行の配列を型で特定し、先頭4行を書き換える
    if (signMessages == null) {
      signMessages =
        Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
    }
    String[] messages = (String[]) Reflect.get(signMessages, screen);
    // lines must have at least 4 entries, and extra entries are ignored; the screen's own array is
    // overwritten in place.
    System.arraycopy(lines, 0, messages, 0, 4);
  }

  /**
   * バッチの頂点(x,y,z,u,v)を、色(0xAARRGGBB)と光量を付けて1頂点ずつ渡す。
   */
  static void quads(VertexConsumer vertices, PoseStack poseStack, SignImage.Batch batch, int light) {
    PoseStack.Pose pose = poseStack.last();
    float[] mesh = batch.vertices;
    int[] colors = batch.colors;
    for (int i = 0; i < batch.vertexCount; i++) {
      // Each vertex takes 5 floats (x, y, z, u, v), so vertex 2 reads mesh[10] to mesh[14].
      int o = i * 5;
      // 色が無ければ不透明の白
      int color = colors == null ? -1 : colors[i];
      // 0x80FF0000 unpacks to r 255, g 0, b 0, a 128; >>> keeps alpha from turning negative
      // through sign extension.
      vertices.addVertex(pose, mesh[o], mesh[o + 1], mesh[o + 2])
        .setColor(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, color >>> 24)
        .setUv(mesh[o + 3], mesh[o + 4])
        .setLight(light);
    }
  }

  static void look(Minecraft mc, float pitch) {
    // The caller must make sure a player exists.
    mc.player.setXRot(pitch);
  }

  /**
   * ホットバーにあるオークの看板を選ぶ。
   */
  static void selectSign(Minecraft mc) {
    // The loop does not stop at the first match, so the last one wins: signs in slots 2 and 5
    // select slot 5. With no sign, the selection stays as it was.
    for (int slot = 0; slot < 9; slot++) {
      if (mc.player.getInventory().getItem(slot).is(Items.OAK_SIGN)) {
        mc.player.getInventory().setSelectedSlot(slot);
      }
    }
  }

  // このバージョンでは何もしない
  static void avoidExactAngles(Minecraft mc) {
  }
}
