/*
 * Implements core's Platform interface for this client, mostly by forwarding to the Minecraft
 * instance, Mc, Tex, UiScreen and Join. Texture handles travel through core as plain Objects:
 * createTexture returns a Tex, and updateTexture and releaseTexture cast back to Tex, so they
 * accept only handles from createTexture. The selfTest methods and quit act on the player, the
 * connection and the running client.
 */
package obvino.obvino_sign.neoforge.mc1_21_5;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

final class PlatformImpl implements Platform {
  /**
   * Captured when the object is built; Adapter builds it on the client thread once the options are
   * loaded.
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
    // Both a level and a player are required.
    return mc.level != null && mc.player != null;
  }

  @Override
  public int maxSignLineLength() {
    // A fixed limit of 80, reported to core.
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
    // UIのスクリーンが開いているときだけ閉じる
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
    // Does nothing when there is no player.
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
    // After selectSign, a sign in the hotbar is the held item; with none, the item already
    // selected is used.
    KeyMapping.click(mc.options.keyUse.getDefaultKey());
  }

  @Override
  public boolean selfTestJoin(String host, int port) {
    // Returns false unless Join found a usable screen and connect method.
    return Join.start(mc, host, port);
  }

  @Override
  public void quit() {
    mc.stop();
  }
}
