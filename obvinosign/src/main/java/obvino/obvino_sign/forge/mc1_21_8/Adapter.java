/*
 * Starts the client side once and drives it from a daemon timer that queues at most one tick on
 * the client thread every 50 ms. Each tick first waits for the game options, then initializes the
 * core with a PlatformImpl and adds a key binding. After that it re-installs the renderer
 * wrappers, advances the core, opens the menu on key presses and finishes pending sign writes.
 */
package obvino.obvino_sign.forge.mc1_21_8;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.util.OptionsFile;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class Adapter {
  private static final long INTERVAL = 50L;
  private static final int KEY_B = 66;

  /**
   * started makes start run only once; pending is true while a tick is queued and has not yet
   * started.
   */
  private static final AtomicBoolean started = new AtomicBoolean();
  private static final AtomicBoolean pending = new AtomicBoolean();
  private static String loaderName;
  private static boolean active;
  private static boolean initialized;
  private static KeyMapping openMenu;

  private Adapter() {
  }

  public static void start(String loader) {
    if (!started.compareAndSet(false, true)) {
      return;
    }
    loaderName = loader;
    // Polls from a background timer and hands the actual work to the client thread,
    // never queueing more than one tick at a time.
    new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
      @Override
      public void run() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || !pending.compareAndSet(false, true)) {
          return;
        }
        mc.execute(Adapter::tick);
      }
    }, INTERVAL, INTERVAL);
  }

  private static void tick() {
    // Cleared first so the timer can queue the next tick while this one runs.
    pending.set(false);
    Minecraft mc = Minecraft.getInstance();
    if (!initialized) {
      if (mc.options == null) {
        return;
      }
      // Set before the core check so initialization is tried only once; if the core was already
      // initialized elsewhere, active stays false and every later tick does nothing.
      initialized = true;
      if (MarumaSign.isInitialized()) {
        return;
      }
      MarumaSign.init(new PlatformImpl(loaderName));
      active = true;
      registerKey(mc);
    }
    if (!active) {
      return;
    }
    SignRendererBase.install(mc);
    SignItems.install(mc);
    MarumaSign.tick();
    if (mc.player != null && "forge".equals(loaderName)) {
      Mc.avoidExactAngles(mc);
    }
    // Drains every queued press; presses made while a screen is open or with no player are
    // discarded.
    while (openMenu.consumeClick()) {
      if (mc.player != null && Mc.screen(mc) == null) {
        MarumaSign.openMenu();
      }
    }
    if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
      String[] lines = MarumaSign.takePendingWrite();
      if (lines != null) {
        Mc.fillSign(Mc.screen(mc), lines);
      }
      Mc.setScreen(mc, null);
    }
  }

  private static void registerKey(Minecraft mc) {
    openMenu = Mc.newKey("MarumaSign", KEY_B);
    KeyMapping[] current = mc.options.keyMappings;
    // Key mapping arrays have a fixed length, so the new binding goes into a copy one slot longer,
    // and that copy replaces the options field.
    KeyMapping[] extended = new KeyMapping[current.length + 1];
    System.arraycopy(current, 0, extended, 0, current.length);
    extended[current.length] = openMenu;
    Reflect.set(Reflect.fieldHolding(mc.options, current), mc.options, extended);
    String saved = OptionsFile.read(mc.gameDirectory, "key_MarumaSign");
    if (saved != null && !saved.isEmpty()) {
      try {
        openMenu.setKey(InputConstants.getKey(saved));
      } catch (RuntimeException ignored) {
      }
    }
    KeyMapping.resetMapping();
  }
}
