/*
 * Collects the calls tied to this Minecraft version, which the adapter, platform and renderers
 * use: screen and chat access, key creation, reading sign text, filling the sign edit screen, and
 * writing image vertices into a vertex consumer. The functions are stateless apart from one cached
 * reflected field.
 */
package obvino.obvino_sign.neoforge.mc1_20_4;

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
 * この Minecraft バージョン固有の呼び出しをまとめる。
 */
final class Mc {

  /** 看板の BlockEntityType。SignRendererBase の renderer map のキーに使う。 */
  static final BlockEntityType<?> SIGN = BlockEntityType.SIGN;

  private Mc() {}

  /** MC バージョン文字列。 */
  static String version() {
    // This is the display name of the running game version.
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

  /** 文字列から Component を作る。 */
  static Component text(String s) {
    return Component.literal(s);
  }

  /** chat に text を流す (showMessage)。 */
  static void chat(Minecraft mc, String text) {
    mc.gui.getChat().addMessage(Component.literal(text));
  }

  /** キー割り当てを作る (misc カテゴリ)。 */
  static KeyMapping newKey(String name, int defaultKeyCode) {
    // KEYSYM marks the code as a keyboard key code.
    return new KeyMapping(
        name, InputConstants.Type.KEYSYM, defaultKeyCode, "key.categories.misc");
  }

  /** sign の front+back 全 8 行を連結する。 */
  static String signText(SignBlockEntity signBlockEntity) {
    // All front lines come first, then all back lines, with no separator. For example, front
    // "a","b","","" and an empty back give "ab". MarumaSign uses the result as the lookup key.
    StringBuilder text = new StringBuilder();
    SignText front = signBlockEntity.getFrontText();
    SignText back = signBlockEntity.getBackText();
    for (int i = 0; i < 4; ++i) {
      text.append(front.getMessage(i, false).getString());
    }
    for (int i = 0; i < 4; ++i) {
      text.append(back.getMessage(i, false).getString());
    }
    return text.toString();
  }

  static boolean isSignEdit(Screen screen) {
    return screen instanceof AbstractSignEditScreen;
  }

  /** 看板編集画面の行配列。 */
  private static Field signMessages;

  /** 生成した行を sign 編集画面に書き込む。 */
  static void fillSign(Screen screen, String[] lines) {
    // The field lookup happens once and is cached in the static field.
    if (signMessages == null) {
      signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
    }
    String[] target = (String[]) Reflect.get(signMessages, screen);
    // Exactly four entries are copied, so lines must hold at least four elements.
    System.arraycopy(lines, 0, target, 0, 4);
  }

  // batch の頂点 (x, y, z, u, v の 5 要素ずつ) を書き出す。色が無ければ白。
  static void quads(
      VertexConsumer vc, PoseStack ps, SignImage.Batch batch, int light) {
    Matrix4f pose = ps.last().pose();
    float[] v = batch.vertices;
    int[] c = batch.colors;
    for (int i = 0; i < batch.vertexCount; ++i) {
      // Each vertex takes five floats, so vertex 2 starts at index 10 with x, y, z followed by u,
      // v.
      int o = i * 5;
      // Colors are ARGB. For example, 0x80FF0000 gives r=255, g=0, b=0, a=128; the unsigned shift
      // keeps alpha in 0..255.
      int col = c == null ? 0xFFFFFFFF : c[i];
      vc.vertex(pose, v[o], v[o + 1], v[o + 2])
          .color((col >> 16) & 0xFF, (col >> 8) & 0xFF, col & 0xFF, col >>> 24)
          .uv(v[o + 3], v[o + 4])
          .uv2(light)
          .endVertex();
    }
  }

  // SelfTest 用：プレイヤーの pitch を設定する。
  static void look(Minecraft mc, float pitch) {
    // The caller must make sure player is not null.
    mc.player.setXRot(pitch);
  }

  // SelfTest 用：ホットバーにある樫の看板を選択する。
  static void selectSign(Minecraft mc) {
    // The loop covers all nine hotbar slots, so when several hold an oak sign, the last one is
    // selected.
    for (int i = 0; i < 9; ++i) {
      if (mc.player.getInventory().getItem(i).is(Items.OAK_SIGN)) {
        mc.player.getInventory().selected = i;
      }
    }
  }

  /** この版では何もしない。 */
  static void avoidExactAngles(Minecraft mc) {}
}
