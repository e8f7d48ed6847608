/*
 * Hosts the shared UiRoot in a Minecraft screen that does not pause the game. The constructor
 * tells the UI it was opened and removed tells it it was closed. init and every prepare call lay
 * the UI out at the framebuffer size. Mouse positions are rescaled from the mouse handler's
 * coordinates into those same pixels before they are forwarded. Handlers return true, so the
 * screen's default input handling never runs.
 */
package obvino.obvino_sign.forge.mc26_3;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.ui.Key;
import obvino.obvino_sign.core.ui.UiRoot;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * A full-screen MarumaUI screen: lays the UI out at the window's pixel size and forwards
 * the mouse (in window pixels), the keyboard and dropped files to it.
 */
abstract class UiScreenBase extends Screen {
  /**
   * Read once per screen; opened and closed mark the start and end of this instance's use.
   */
  protected final UiRoot ui = MarumaSign.ui();

  protected UiScreenBase() {
    super(Mc.text("MarumaSign"));
    this.ui.opened();
  }

  @Override
  protected void init() {
    final Window window = this.minecraft.getWindow();
    this.ui.layout(window.getWidth(),window.getHeight());
  }

  @Override
  public void removed() {
    this.ui.closed();
  }

  @Override
  public boolean isPauseScreen() {
    return false;
  }

  /** Lays out at the current window size, updates the mouse position and returns the UI texture. */
  protected final Tex prepare() {
    final Window window = this.minecraft.getWindow();
    this.ui.layout(window.getWidth(),window.getHeight());
    // Runs every frame, so hover follows the mouse even without move events.
    this.ui.mouseMoved(this.mouseX(),this.mouseY());
    return (Tex) this.ui.texture();
  }

  /** Scale factor that maps window pixels back to Minecraft's gui-scaled pixels. */
  protected final float unscale() {
    // With GUI scale 3 this is 1/3, so a 300-pixel rectangle covers 100 scaled units.
    return 1.0F / this.minecraft.getWindow().getGuiScale();
  }

  private double mouseX() {
    final Window window = this.minecraft.getWindow();
    // Maps screen coordinates to framebuffer pixels: with a 1600-wide framebuffer on an 800-wide
    // screen, x 100 becomes 200. Math.max avoids dividing by zero when the screen width is 0.
    return this.minecraft.mouseHandler.xpos() * window.getWidth() / Math.max(1,window.getScreenWidth());
  }

  private double mouseY() {
    final Window window = this.minecraft.getWindow();
    return this.minecraft.mouseHandler.ypos() * window.getHeight() / Math.max(1,window.getScreenHeight());
  }

  @Override
  public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
    // Only the left button reaches the UI, yet every click is reported as handled.
    if (event.button() == 0) {
      this.ui.mousePressed(this.mouseX(),this.mouseY());
    }
    return true;
  }

  @Override
  public boolean mouseReleased(final MouseButtonEvent event) {
    if (event.button() == 0) {
      this.ui.mouseReleased(this.mouseX(),this.mouseY());
    }
    return true;
  }

  @Override
  public boolean mouseScrolled(final double x, final double y, final double scrollX, final double scrollY) {
    // Only vertical scrolling is forwarded, at the current mouse position rather than the event's
    // x and y.
    this.ui.mouseScrolled(this.mouseX(),this.mouseY(),scrollY);
    return true;
  }

  @Override
  public boolean keyPressed(final KeyEvent event) {
    final int key = Key.fromGlfw(event.key());
    // Keys that Key.fromGlfw maps to 0 are dropped, but they are still reported as handled.
    if (key != 0) {
      this.ui.keyPressed(key,Key.modifiersFromGlfw(event.modifiers()));
    }
    return true;
  }

  @Override
  public boolean charTyped(final CharacterEvent event) {
    final String text = event.codepointAsString();
    // A codepoint outside the Basic Multilingual Plane becomes two chars, and each is forwarded
    // separately.
    for (int i = 0; i < text.length(); i++) {
      this.ui.charTyped(text.charAt(i));
    }
    return true;
  }

  @Override
  public void onFilesDrop(final List<Path> paths) {
    final List<File> files = new ArrayList<>();
    for (final Path path : paths) {
      files.add(path.toFile());
    }
    this.ui.filesDropped(files);
  }
}
