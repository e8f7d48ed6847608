/*
 * Answers MarumaSign's platform requests for this version by forwarding them to the Minecraft
 * instance and the Mc, Tex, Join and UiScreen helpers. It holds the instance fetched at
 * construction and the loader name it was given.
 */
package obvino.obvino_sign.neoforge.mc1_20_4;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * この版の {@link Platform} 実装。
 */
final class PlatformImpl implements Platform {

  /**
   * This is fetched once when the object is built; Adapter builds it on the game thread after
   * options exist.
   */
  private final Minecraft mc = Minecraft.getInstance();
  private final String loaderName;

  PlatformImpl(String loaderName) {
    this.loaderName = loaderName;
  }

  @Override
  public String minecraftVersion() {
    return Mc.version();
  }

  @Override
  public String loaderName() {
    return loaderName;
  }

  @Override
  public File gameDirectory() {
    return mc.gameDirectory;
  }

  @Override
  public String languageCode() {
    return mc.options.languageCode;
  }

  @Override
  public void execute(Runnable task) {
    mc.execute(task);
  }

  @Override
  public void showMessage(String text) {
    // chat に流す
    Mc.chat(mc, text);
  }

  @Override
  public boolean isInWorld() {
    // level と player が両方あればワールド内
    return mc.level != null && mc.player != null;
  }

  @Override
  public int maxSignLineLength() {
    return 80;
  }

  @Override
  public Object createTexture(int width, int height, int[] argb) {
    // Texture handles are Tex objects, and update and release cast them back, so they accept only
    // values from createTexture.
    return Tex.create(mc, width, height, argb);
  }

  @Override
  public void updateTexture(Object texture, int width, int height, int[] argb) {
    ((Tex) texture).update(width, height, argb);
  }

  @Override
  public void releaseTexture(Object texture) {
    ((Tex) texture).release(mc);
  }

  @Override
  public void openUi() {
    // Each call opens a new UiScreen, replacing any screen already open.
    Mc.setScreen(mc, new UiScreen());
  }

  @Override
  public void closeUi() {
    // UI 画面が開いているときだけ閉じる
    if (Mc.screen(mc) instanceof UiScreen) Mc.setScreen(mc, null);
  }

  @Override
  public boolean supportsFileDrop() {
    return true;
  }

  @Override
  public String getClipboard() {
    return mc.keyboardHandler.getClipboard();
  }

  @Override
  public void setClipboard(String text) {
    mc.keyboardHandler.setClipboard(text);
  }

  @Override
  public void selfTestLook(float pitch) {
    if (mc.player != null) Mc.look(mc, pitch);
  }

  @Override
  public void selfTestUseItem() {
    // 看板を選択して使用キーを押す
    if (mc.player == null) return;
    Mc.selectSign(mc);
    // This clicks the use action's default key, not the key the player bound.
    KeyMapping.click(mc.options.keyUse.getDefaultKey());
  }

  @Override
  public boolean selfTestJoin(String host, int port) {
    // This returns false when not on the title or disconnected screen, or when no matching connect
    // method exists.
    return Join.start(mc, host, port);
  }

  @Override
  public void quit() {
    mc.stop();
  }
}
