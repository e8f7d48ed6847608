/*
 * Gathers the direct calls into the game's client API used by this package: screens, chat, key
 * bindings, sign text, sign edit fields, hotbar selection and vertex output. Most are one-line
 * forwards. signText, fillSign, quads and selectSign add small loops, and fillSign caches the
 * field it finds by reflection.
 */
package obvino.obvino_sign.forge.mc1_21_8;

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

  static Component text(String text) {
    return Component.literal(text);
  }

  static void chat(Minecraft mc, String message) {
    mc.gui.getChat().addMessage(Component.literal(message));
  }

  static KeyMapping newKey(String name, int keyCode) {
    return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, "key.categories.misc");
  }

  static String signText(SignBlockEntity sign) {
    StringBuilder text = new StringBuilder();
    SignText front = sign.getFrontText();
    SignText back = sign.getBackText();
    // Eight lines, front 0 to 3 then back 0 to 3, are joined with no separator into the text that
    // SignRendererBase passes to MarumaSign.sign.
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
    // The String[] field of AbstractSignEditScreen is found once and reused.
    if (signMessages == null) {
      signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
    }
    String[] messages = (String[]) Reflect.get(signMessages, screen);
    // Copies exactly four lines, so both lines and the screen's array need at least four entries
    // or arraycopy throws.
    System.arraycopy(lines, 0, messages, 0, 4);
  }

  // Each vertex takes five floats in the mesh: x, y, z, u, v.
  static void quads(VertexConsumer vertices, PoseStack poseStack, SignImage.Batch batch, int light) {
    PoseStack.Pose pose = poseStack.last();
    float[] mesh = batch.vertices;
    int[] colors = batch.colors;
    for (int i = 0; i < batch.vertexCount; i++) {
      int o = i * 5;
      // Colors are packed ARGB: 0x80FF0000 gives red 255, green 0, blue 0 and alpha 128, and the
      // unsigned shift keeps alpha positive. Without a colors array every vertex gets -1, which
      // unpacks to 255 in all four channels.
      int color = colors == null ? -1 : colors[i];
      vertices.addVertex(pose, mesh[o], mesh[o + 1], mesh[o + 2])
          .setColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, color >>> 24)
          .setUv(mesh[o + 3], mesh[o + 4])
          .setLight(light);
    }
  }

  static void look(Minecraft mc, float pitch) {
    // Requires a player; PlatformImpl checks for one before calling.
    mc.player.setXRot(pitch);
  }

  static void selectSign(Minecraft mc) {
    // Scans hotbar slots 0 to 8 without stopping, so the last oak sign found stays selected; with
    // none, the selection is unchanged.
    for (int slot = 0; slot < 9; slot++) {
      if (mc.player.getInventory().getItem(slot).is(Items.OAK_SIGN)) {
        mc.player.getInventory().setSelectedSlot(slot);
      }
    }
  }

  static void avoidExactAngles(Minecraft mc) {
  }
}
