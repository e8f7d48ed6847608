/*
 * Connects the core MarumaSign to the client and drives it about 20 times a second from a daemon
 * Timer. The timer thread only queues tick onto the client thread through mc.execute, and the
 * pending flag lets at most one queued tick wait at a time. The first tick that finds the options
 * loaded initialises core with a PlatformImpl and registers the menu key. Later ticks run the
 * SignRendererBase and SignItems install hooks, MarumaSign.tick, menu key presses and any pending
 * sign write.
 */
package obvino.obvino_sign.neoforge.mc1_21_5;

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
 * coreのMarumaSignをNeoForgeのクライアントへ結ぶ。
 * デーモンのタイマーが一定間隔でクライアントのスレッドへtickを投げ、そこで初期化と毎tickの処理を行う。
 */
public final class Adapter {
  private Adapter() {
  }

  private static final long INTERVAL = 50L; // 1 Tick分(Ticks/sec = 20 相当)
  private static final int KEY_B = 66; // GLFWのB

  /**
   * Makes start take effect only once; later calls return at once.
   */
  private static final AtomicBoolean started = new AtomicBoolean();
  // 未実行のtickがある間は次を投げない
  private static final AtomicBoolean pending = new AtomicBoolean();

  private static String loaderName;
  /**
   * Stays false when core was already initialised elsewhere, and every later tick then returns
   * early.
   */
  private static boolean active;
  private static boolean initialized;

  private static KeyMapping openMenu;

  public static void start(String loader) {
    if (!started.compareAndSet(false, true)) {
      return;
    }
    loaderName = loader;
    // A daemon thread does not keep the JVM alive on exit; the first run comes after 50 ms, then
    // one every 50 ms.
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
    // Cleared first so the timer can queue the next tick even when this one returns early.
    pending.set(false);
    Minecraft mc = Minecraft.getInstance();

    if (!initialized) {
      // 設定が読み込まれるまで待つ
      if (mc.options == null) {
        return;
      }
      // Set before the check below, so the initialisation check runs only once, whatever its
      // outcome.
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

    // Forgeではプレイヤーがいる間、決まった角度を避ける
    if (mc.player != null && "forge".equals(loaderName)) {
      Mc.avoidExactAngles(mc);
    }

    // Drains every queued press; presses made with no player or while another screen is open are
    // discarded.
    while (openMenu.consumeClick()) {
      if (mc.player != null && Mc.screen(mc) == null) {
        MarumaSign.openMenu();
      }
    }

    // 看板の編集画面が開いていれば、保留中の文字を書き込んで閉じる
    if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
      // A null result still closes the sign editor, without writing lines.
      String[] lines = MarumaSign.takePendingWrite();
      if (lines != null) {
        Mc.fillSign(Mc.screen(mc), lines);
      }
      Mc.setScreen(mc, null);
    }
  }

  /**
   * メニューを開くキーを設定のキー一覧へ加え、options.txtに保存された割り当てを適用する。
   */
  private static void registerKey(Minecraft mc) {
    openMenu = Mc.newKey("MarumaSign", KEY_B);
    KeyMapping[] current = mc.options.keyMappings;
    KeyMapping[] extended = new KeyMapping[current.length + 1];
    System.arraycopy(current, 0, extended, 0, current.length);
    extended[current.length] = openMenu;
    // optionsが持つキー配列を、追加した配列へ差し替える
    Reflect.set(Reflect.fieldHolding(mc.options, current), mc.options, extended);
    // options.txt stores the mapping under key_ plus its name; an unreadable saved value leaves
    // the default B in place.
    String saved = OptionsFile.read(mc.gameDirectory, "key_MarumaSign");
    if (saved != null && !saved.isEmpty()) {
      try {
        openMenu.setKey(InputConstants.getKey(saved));
      } catch (RuntimeException ignored) {
      }
    }
    // キーとmappingの対応を作り直す
    KeyMapping.resetMapping();
  }
}
