/*
 * Hosts the core UiRoot as a game screen. The constructor takes the root from MarumaSign.ui() and
 * calls opened, and removed calls closed. Each frame, prepare lays the root out to the framebuffer
 * size and passes it the mouse position before the subclass draws the returned texture. Mouse,
 * scroll, key, character and file-drop events are forwarded in framebuffer pixel coordinates, and
 * the input handlers return true to mark events as handled.
 */
package obvino.obvino_sign.neoforge.mc1_21_4;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.Key;
import obvino.obvino_sign.core.ui.UiRoot;

import net.minecraft.client.gui.screens.Screen;

/**
 * 描画UIを担うスクリーンの共通部分。1つのテクスチャを配置して操作だけを橋渡しし、描画UI側のUiRootを動かす。
 * テクスチャの描き方は各スクリーンが担う。
 */
abstract class UiScreenBase extends Screen {
  protected final UiRoot ui;

  protected UiScreenBase() {
    super(Mc.text("MarumaSign"));
    this.ui = MarumaSign.ui();
    ui.opened();
  }

  @Override
  protected void init() {
    Window window = Mc.window(minecraft);
    // Laying out here gives the UI a size before the first frame; prepare repeats it every frame
    // so window resizes are picked up.
    ui.layout(window.getWidth(), window.getHeight());
  }

  @Override
  public void removed() {
    ui.closed();
  }

  @Override
  public boolean isPauseScreen() {
    // Returning false keeps the game running while the UI is open.
    return false;
  }

  /**
   * 配置をフレームバッファに合わせ、マウス位置を渡してテクスチャを返す。テクスチャが無ければnullを返す。
   */
  protected final Tex prepare() {
    Window window = Mc.window(minecraft);
    ui.layout(window.getWidth(), window.getHeight());
    ui.mouseMoved(mouseX(), mouseY());
    // Returns null when the root has no texture yet, and the subclass then skips drawing.
    return (Tex) ui.texture();
  }

  protected final float unscale() {
    // For example, GUI scale 3 gives about 0.333.
    return (float) (1.0 / Mc.window(minecraft).getGuiScale());
  }

  // マウス座標はウィンドウ基準なので、描画UIのレイアウトに使うフレームバッファのピクセル座標へ換算する
  private double mouseX() {
    Window window = Mc.window(minecraft);
    // For example, a 1280-wide window with a 2560-wide framebuffer maps mouse x 100 to 200;
    // Math.max(1, …) keeps a zero screen width from causing a division by zero.
    return minecraft.mouseHandler.xpos() * window.getWidth() / Math.max(1, window.getScreenWidth());
  }

  private double mouseY() {
    Window window = Mc.window(minecraft);
    return minecraft.mouseHandler.ypos() * window.getHeight() / Math.max(1, window.getScreenHeight());
  }

  @Override
  public boolean mouseClicked(double mouseX, double mouseY, int button) {
    // Only the left button reaches the UI; other buttons are still reported as handled.
    if (button == 0) {
      ui.mousePressed(mouseX(), mouseY());
    }
    return true;
  }

  @Override
  public boolean mouseReleased(double mouseX, double mouseY, int button) {
    if (button == 0) {
      ui.mouseReleased(mouseX(), mouseY());
    }
    return true;
  }

  @Override
  public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
    // Only the vertical amount is forwarded; horizontal scrolling is dropped.
    ui.mouseScrolled(mouseX(), mouseY(), scrollY);
    return true;
  }

  // スクロール量が1つだけのバージョン向け
  public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
    ui.mouseScrolled(mouseX(), mouseY(), amount);
    return true;
  }

  @Override
  public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
    // GLFWのキーを描画UIのキーへ変換し、対応が無ければ渡さない
    int key = Key.fromGlfw(keyCode);
    if (key != 0) {
      ui.keyPressed(key, Key.modifiersFromGlfw(modifiers));
    }
    return true;
  }

  @Override
  public boolean charTyped(char codePoint, int modifiers) {
    // Modifier state is not passed on for typed characters.
    ui.charTyped(codePoint);
    return true;
  }

  @Override
  public void onFilesDrop(List<Path> paths) {
    List<File> files = new ArrayList<>();
    for (Path path : paths) {
      files.add(path.toFile());
    }
    ui.filesDropped(files);
  }
}
