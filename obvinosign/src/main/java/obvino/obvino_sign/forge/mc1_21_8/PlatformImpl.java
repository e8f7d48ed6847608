/*
 * Implements the core Platform interface for this client by forwarding each call to the Minecraft
 * instance or to the package helpers Mc, Tex and Join. The texture handles it returns are Tex
 * objects. updateTexture and releaseTexture cast back to Tex, so they accept only handles made by
 * createTexture.
 */
package obvino.obvino_sign.forge.mc1_21_8;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

final class PlatformImpl implements Platform {
  /**
   * Taken when the object is built, so the client must exist first; Adapter builds it from tick on
   * the client thread.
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
  public void showMessage(String message) {
    Mc.chat(mc, message);
  }

  @Override
  public boolean isInWorld() {
    return mc.level != null && mc.player != null;
  }

  @Override
  public int maxSignLineLength() {
    return 80;
  }

  @Override
  public Object createTexture(int width, int height, int[] argb) {
    return Tex.create(mc, width, height, argb);
  }

  @Override
  public void updateTexture(Object handle, int width, int height, int[] argb) {
    ((Tex) handle).update(width, height, argb);
  }

  @Override
  public void releaseTexture(Object handle) {
    ((Tex) handle).release(mc);
  }

  @Override
  public void openUi() {
    Mc.setScreen(mc, new UiScreen());
  }

  @Override
  public void closeUi() {
    // Closes only a UiScreen, leaving any other screen open.
    if (Mc.screen(mc) instanceof UiScreen) {
      Mc.setScreen(mc, null);
    }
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
    // Without a player the call does nothing.
    if (mc.player != null) {
      Mc.look(mc, pitch);
    }
  }

  @Override
  public void selfTestUseItem() {
    if (mc.player == null) {
      return;
    }
    Mc.selectSign(mc);
    // Selects a hotbar oak sign, then clicks the use action's default key rather than the player's
    // current binding.
    KeyMapping.click(mc.options.keyUse.getDefaultKey());
  }

  @Override
  public boolean selfTestJoin(String host, int port) {
    return Join.start(mc, host, port);
  }

  @Override
  public void quit() {
    mc.stop();
  }
}
