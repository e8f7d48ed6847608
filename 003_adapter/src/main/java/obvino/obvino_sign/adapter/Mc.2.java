package obvino.obvino_sign.adapter;

import java.lang.reflect.Field;

import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.class_1041;
import net.minecraft.class_1159;
import net.minecraft.class_155;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2591;
import net.minecraft.class_2625;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_498;

/**
 * Minecraft API calls used by the adapter, gathered in one place. Fields that
 * have no accessor are found by their type through reflection on first use.
 */
final class Mc {
  /** The sign block entity type. */
  static final class_2591<?> SIGN = class_2591.field_11911;

  /**
   * Looked up by type on first use and reused afterwards.
   */
  private static Field signMessages;
  private static Field signLines;

  private Mc() {
  }

  /** The running game's version id. */
  static String version() {
    return class_155.method_16673().getName();
  }

  static class_1041 window(class_310 mc) {
    return mc.method_22683();
  }

  static class_437 screen(class_310 mc) {
    return mc.field_1755;
  }

  static void setScreen(class_310 mc, class_437 screen) {
    mc.method_1507(screen);
  }

  static class_2561 text(String text) {
    return new class_2585(text);
  }

  static void chat(class_310 mc, String message) {
    mc.field_1705.method_1743().method_1812(new class_2585(message));
  }

  static class_304 newKey(String name, int keyCode) {
    return new class_304(name, class_3675.class_307.field_1668, keyCode, "key.categories.misc");
  }

  /** A sign's four lines as one string, to match and store by content. */
  static String signText(class_2625 sign) {
    StringBuilder text = new StringBuilder();
    if (signLines == null) {
      signLines = Reflect.fieldOfType(class_2625.class, class_2561[].class);
    }
    class_2561[] lines = (class_2561[]) Reflect.get(signLines, sign);
    // Lines are joined with no separator and null lines skipped, so lines "ab", "" and lines "a",
    // "b" give the same key "ab".
    for (class_2561 line : lines) if (line != null) text.append(line.getString());
    return text.toString();
  }

  static boolean isSignEdit(class_437 screen) {
    return screen instanceof class_498;
  }

  /** Writes the lines into an open sign editor. */
  static void fillSign(class_437 screen, String[] lines) {
    if (signMessages == null) {
      signMessages = Reflect.fieldOfType(class_498.class, String[].class);
    }
    String[] messages = (String[]) Reflect.get(signMessages, screen);
    // Copies exactly four entries: lines must hold at least four, and so must the editor's array.
    System.arraycopy(lines, 0, messages, 0, 4);
  }

  /** Emits a batch's vertices with position, color, texture coordinates and light. */
  static void quads(class_4588 vertices, class_4587 poseStack, SignImage.Batch batch, int light) {
    class_1159 matrix = poseStack.method_23760().method_23761();
    float[] mesh = batch.vertices;
    int[] colors = batch.colors;
    for (int i = 0; i < batch.vertexCount; i++) {
      // Each vertex takes five floats, x, y, z, u, v; vertex 3 starts at index 15.
      int o = i * 5;
      // Without colors every vertex gets -1, which unpacks to 255 in all four channels.
      int color = colors == null ? -1 : colors[i];
      // Colors are ARGB; the unsigned shift keeps alpha in 0..255, so 0x80FF0000 gives r 255, g 0,
      // b 0, a 128.
      vertices.method_22918(matrix, mesh[o], mesh[o + 1], mesh[o + 2])
          .method_1336(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, color >>> 24)
          .method_22913(mesh[o + 3], mesh[o + 4])
          .method_22916(light)
          .method_1344();
    }
  }

  /** Tests: turn the camera to an exact pitch. */
  static void look(class_310 mc, float pitch) {
    mc.field_1724.field_5965 = pitch;
  }

  /** Tests: put the signs in hand. */
  static void selectSign(class_310 mc) {
    for (int slot = 0; slot < 9; slot++) {
      // The loop does not stop at a match, so the last hotbar slot holding the item wins.
      if (mc.field_1724.field_7514.method_5438(slot).method_7909() == class_1802.field_8788) {
        mc.field_1724.field_7514.field_7545 = slot;
      }
    }
  }

  /**
   * Moves yaw and pitch that lie within 0.05° of a multiple of 90° to 0.05° away
   * from it.
   */
  static void avoidExactAngles(class_310 mc) {
    mc.field_1724.field_5965 = awayFromAxis(mc.field_1724.field_5965, true);
    mc.field_1724.field_6031 = awayFromAxis(mc.field_1724.field_6031, false);
  }

  private static float awayFromAxis(float degrees, boolean vertical) {
    // Examples: yaw 89.97 becomes 89.95, yaw 180 becomes 180.05, yaw -0.02 becomes -0.05.
    float nearest = Math.round(degrees / 90f) * 90f;
    float offset = degrees - nearest;
    if (Math.abs(offset) >= 0.05f) return degrees;
    // Pitch near ±90 moves toward zero, 90 becoming 89.95, so it stays inside ±90; pitch near 0
    // follows the offset's sign, and exactly 0 goes to 0.05.
    if (vertical && nearest != 0f) return nearest > 0f ? nearest - 0.05f : nearest + 0.05f;
    return nearest + (offset < 0f ? -0.05f : 0.05f);
  }
}
