/*
 * Answers the core's Platform calls by forwarding them to the client instance captured at
 * construction, mostly through Mc helpers. Texture handles cross the interface as Object and are
 * cast back to Tex. Only objects made by createTexture may be passed to updateTexture or
 * releaseTexture. The look and use-item self-test hooks do nothing when no player exists.
 */
package obvino.obvino_sign.forge.mc1_20_4;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * コアに Minecraft の機能を渡す {@link Platform} の実装。
 */
final class PlatformImpl implements Platform {

  /**
   * Captured once when the object is built; Adapter builds it during its first active tick, on the
   * client executor.
   */
  private final Minecraft mc = Minecraft.m_91087_();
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
    return mc.f_91069_;
  }

  @Override
  public String languageCode() {
    return mc.f_91066_.f_92075_;
  }

  @Override
  public void execute(Runnable task) {
    mc.execute(task);
  }

  @Override
  public void showMessage(String text) {
    Mc.chat(mc, text);
  }

  @Override
  public boolean isInWorld() {
    return mc.f_91073_ != null && mc.f_91074_ != null;
  }

  @Override
  public int maxSignLineLength() {
    // Fixed at 80 characters for this adapter.
    return 80;
  }

  @Override
  public Object createTexture(int width, int height, int[] argb) {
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
    Mc.setScreen(mc, new UiScreen());
  }

  @Override
  public void closeUi() {
    // 自分の UI が開いている時だけ閉じる。
    if (Mc.screen(mc) instanceof UiScreen) Mc.setScreen(mc, null);
  }

  @Override
  public boolean supportsFileDrop() {
    return true;
  }

  @Override
  public String getClipboard() {
    return mc.f_91068_.m_90876_();
  }

  @Override
  public void setClipboard(String text) {
    mc.f_91068_.m_90911_(text);
  }

  // — 自己テスト —

  @Override
  public void selfTestLook(float pitch) {
    if (mc.f_91074_ != null) Mc.look(mc, pitch);
  }

  @Override
  public void selfTestUseItem() {
    if (mc.f_91074_ == null) return;
    Mc.selectSign(mc);
    // 使用キーを 1 回押したことにする。
    KeyMapping.m_90835_(mc.f_91066_.f_92095_.m_90861_());
  }

  @Override
  public boolean selfTestJoin(String host, int port) {
    return Join.start(mc, host, port);
  }

  @Override
  public void quit() {
    mc.m_91395_();
  }
}
