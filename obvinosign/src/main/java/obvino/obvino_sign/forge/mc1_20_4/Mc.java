/*
 * Collects small static helpers over client calls used by the adapter, the renderers and the
 * platform. Beyond thin getters, it joins sign text into a lookup key and fills the sign edit
 * screen's line array, found by type through reflection and cached. It also emits textured quads
 * from a batch's packed vertex array and moves the player for self-tests.
 */
package obvino.obvino_sign.forge.mc1_20_4;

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
 * Minecraft のクラスへの呼び出しをまとめた層。
 */
final class Mc {

  /**
   * Block entity type used as the map key when the sign renderer is swapped.
   */
  static final BlockEntityType<?> SIGN = BlockEntityType.f_58924_;

  /** 看板編集画面の文字列配列のフィールド。初回に型で探す。 */
  private static Field signMessages;

  private Mc() {}

  static String version() {
    return SharedConstants.m_183709_().m_132493_();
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

  static Component text(String value) {
    return Component.m_237113_(value);
  }

  static void chat(Minecraft mc, String message) {
    mc.f_91065_.m_93076_().m_93785_(Component.m_237113_(message));
  }

  static KeyMapping newKey(String translationKey, int keyCode) {
    return new KeyMapping(translationKey, InputConstants.Type.KEYSYM, keyCode, "key.categories.misc");
  }

  /**
   * Concatenates the four front lines, then the four back lines, with no separator. Lines "ab",""
   * and "a","b" therefore give the same key, "ab". The result is the lookup key passed to
   * MarumaSign.sign.
   */
  static String signText(SignBlockEntity sign) {
    StringBuilder joined = new StringBuilder();
    SignText front = sign.m_277142_();
    SignText back = sign.m_277159_();
    for (int i = 0; i < 4; i++) joined.append(front.m_277138_(i, false).getString());
    for (int i = 0; i < 4; i++) joined.append(back.m_277138_(i, false).getString());
    return joined.toString();
  }

  static boolean isSignEdit(Screen screen) {
    return screen instanceof AbstractSignEditScreen;
  }

  /** 開いている看板編集画面に 4 行を書き込む。 */
  static void fillSign(Screen screen, String[] lines) {
    // Resolved on first use and reused afterwards; it is whatever String[] field
    // Reflect.fieldOfType finds.
    if (signMessages == null) {
      signMessages = Reflect.fieldOfType(AbstractSignEditScreen.class, String[].class);
    }
    String[] messages = (String[]) Reflect.get(signMessages, screen);
    // Copies exactly four entries, so lines must hold at least four strings; any further lines are
    // ignored.
    System.arraycopy(lines, 0, messages, 0, 4);
  }

  /**
   * Reads five floats per vertex from batch.vertices at offset i*5: the first three go with the
   * current pose matrix, and the last two go into the call after the color. Colors are packed
   * ARGB. For example, 0x80FF0000 gives red 255, green 0, blue 0 and alpha 128; the unsigned shift
   * keeps alpha positive.
   */
  static void quads(VertexConsumer vertices, PoseStack poseStack, SignImage.Batch batch, int light) {
    Matrix4f matrix = poseStack.m_85850_().m_252922_();
    float[] mesh = batch.vertices;
    int[] colors = batch.colors;
    for (int i = 0; i < batch.vertexCount; i++) {
      int o = i * 5;
      // A null colors array makes every vertex 0xFFFFFFFF, with all channels 255.
      int color = colors == null ? 0xFFFFFFFF : colors[i];
      vertices.m_252986_(matrix, mesh[o], mesh[o + 1], mesh[o + 2])
          .m_6122_((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, color >>> 24)
          .m_7421_(mesh[o + 3], mesh[o + 4])
          .m_85969_(light)
          .m_5752_();
    }
  }

  /** プレイヤーのピッチを設定する。 */
  static void look(Minecraft mc, float pitch) {
    mc.f_91074_.m_146926_(pitch);
  }

  /** ホットバーで看板のあるスロットを選ぶ。 */
  static void selectSign(Minecraft mc) {
    // Scans all nine slots without stopping, so when several slots match, the last one wins; with
    // no match, the selection is unchanged.
    for (int slot = 0; slot < 9; slot++) {
      if (mc.f_91074_.m_150109_().m_8020_(slot).m_150930_(Items.f_42438_)) {
        mc.f_91074_.m_150109_().f_35977_ = slot;
      }
    }
  }

  /** この版では何もしない。 */
  static void avoidExactAngles(Minecraft mc) {}
}
