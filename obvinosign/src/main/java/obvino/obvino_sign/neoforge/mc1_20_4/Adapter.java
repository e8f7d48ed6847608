/*
 * Drives the mod's periodic work: a daemon timer fires every 50 ms and posts tick onto the game
 * thread through Minecraft.execute, and the pending flag keeps at most one tick queued. The first
 * tick that finds options set initializes MarumaSign with a PlatformImpl, marks the adapter active
 * and registers the menu key. If MarumaSign was already initialized, active stays false and every
 * later tick returns early. Each active tick re-installs the renderer replacements, advances
 * MarumaSign, handles menu key presses and flushes pending sign lines into an open sign edit
 * screen.
 */
package obvino.obvino_sign.neoforge.mc1_20_4;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.util.OptionsFile;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * 50 ms ごとのタイマーから {@link Minecraft#execute} 経由で game thread に tick を送る。
 *
 * <p>初回は {@code options} が用意できた時点で MarumaSign を初期化し、メニューキーを登録する。
 */
public final class Adapter {

  private static final long INTERVAL = 50;
  // GLFW_KEY_B - 既定キー
  private static final int KEY_B = 66;

  private static final AtomicBoolean started = new AtomicBoolean();
  /**
   * The timer thread sets this when it queues a tick, and tick clears it; a stalled game thread
   * therefore gets skipped timer fires instead of a growing queue.
   */
  private static final AtomicBoolean pending = new AtomicBoolean();

  /** ローダー名 (Platform.loaderName 用) */
  private static String loaderName;

  /** false の間は tick で何もしない */
  private static boolean active;

  /** 初回処理を済ませたか */
  private static boolean initialized;

  /** メニューを開くキー */
  private static KeyMapping openMenu;

  private Adapter() {}

  public static void start(String loaderName) {
    // Only the first call starts a timer, so any later call, even one with another loader name, is
    // ignored.
    if (!started.compareAndSet(false, true)) return;
    Adapter.loaderName = loaderName;
    // The thread is a daemon, so it never keeps the JVM alive at exit; INTERVAL serves as both the
    // first delay and the period.
    new Timer("MarumaSign-Tick", true)
        .schedule(
            new TimerTask() {
              @Override
              public void run() {
                Minecraft mc = Minecraft.getInstance();
                if (mc == null) return;
                // 既に tick が game thread の queue に積まれていれば積まない
                if (pending.compareAndSet(false, true)) {
                  mc.execute(Adapter::tick);
                }
              }
            },
            INTERVAL,
            INTERVAL);
  }

  /** game thread 上で 50 ms ごとに行う処理。 */
  private static void tick() {
    // This is cleared first so the next timer fire can queue again even when this tick returns
    // early.
    pending.set(false);
    Minecraft mc = Minecraft.getInstance();
    if (!initialized) {
      // options が用意されるまで初期化を待つ
      if (mc.options == null) return;
      // This is set before the MarumaSign check, so that check runs only once.
      initialized = true;
      if (MarumaSign.isInitialized()) return;
      MarumaSign.init(new PlatformImpl(loaderName));
      active = true;
      // openMenu is assigned only on this path, which is also the only one that sets active, so
      // the key loop below never sees it null.
      registerKey(mc);
    }
    if (!active) return;
    // 差し替えが戻されていれば入れ直す
    SignRendererBase.install(mc);
    SignItems.install(mc);
    MarumaSign.tick();
    if (mc.player != null && "forge".equals(loaderName)) Mc.avoidExactAngles(mc);
    // メニューキーの押下を消費し、画面が開いていなければメニューを開く
    while (openMenu.consumeClick()) {
      if (mc.player != null && Mc.screen(mc) == null) MarumaSign.openMenu();
    }
    // 保留中の行を看板編集画面へ書き込んで閉じる
    if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
      String[] lines = MarumaSign.takePendingWrite();
      if (lines != null) Mc.fillSign(Mc.screen(mc), lines);
      // The sign screen is closed even when takePendingWrite returned null and nothing was
      // written.
      Mc.setScreen(mc, null);
    }
  }

  /** メニューキーを Minecraft.options.keyMappings に追加し、保存済みの割り当てを復元する。 */
  @SuppressWarnings("deprecation")
  private static void registerKey(Minecraft mc) {
    openMenu = Mc.newKey("MarumaSign", KEY_B);
    KeyMapping[] current = mc.options.keyMappings;
    KeyMapping[] extended = new KeyMapping[current.length + 1];
    System.arraycopy(current, 0, extended, 0, current.length);
    extended[current.length] = openMenu;
    // The enlarged array is written back through the field that Reflect.fieldHolding finds in
    // options for the current array.
    Reflect.set(Reflect.fieldHolding(mc.options, current), mc.options, extended);
    String saved = OptionsFile.read(mc.gameDirectory, "key_MarumaSign");
    if (saved != null && !saved.isEmpty()) {
      try {
        openMenu.setKey(InputConstants.getKey(saved));
      } catch (RuntimeException ignored) {
        // 不正なキー名は既定キーのまま
      }
    }
    // This runs after setKey so the key lookup is rebuilt with the restored binding.
    KeyMapping.resetMapping();
  }
}
