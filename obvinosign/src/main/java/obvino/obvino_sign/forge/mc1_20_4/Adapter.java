/*
 * Drives the core from a daemon timer: every 50 ms the timer thread posts one tick onto the
 * client's executor, and the pending flag keeps at most one posted tick outstanding. The first
 * tick that finds options present runs the init branch once. It initializes the core and registers
 * the menu key, unless the core was already initialized; in that case this adapter stays inactive
 * for good. Each active tick re-checks the renderer swaps, advances the core, handles menu key
 * presses, and completes any queued sign write into an open sign edit screen.
 */
package obvino.obvino_sign.forge.mc1_20_4;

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
 * 1.20.4 向けのアダプタ本体。タイマーからメインスレッドへティックを投げ、
 * {@link MarumaSign} の初期化・ティック・キー入力・看板への書き込みを回す。
 */
public final class Adapter {

  /** ティックの間隔 (ミリ秒)。 */
  private static final long INTERVAL = 50;
  /** {@code InputConstants.KEY_B} — 既定キー。 */
  private static final int KEY_B = 66;

  private static final AtomicBoolean started = new AtomicBoolean();
  /** ポスト済みでまだ実行されていないティックがあるか。詰まっている間はポストを増やさない。 */
  private static final AtomicBoolean pending = new AtomicBoolean();

  /**
   * Loader name from start. It is handed to PlatformImpl and compared with "forge" on each tick.
   */
  private static String loaderName;
  /**
   * True only when this adapter performed the core init; otherwise every tick returns right after
   * the init check.
   */
  private static boolean active;
  /**
   * Set by the first tick that sees options, whether or not the adapter becomes active, and never
   * reset.
   */
  private static boolean initialized;

  /** メニューを開くキー。既定は B。 */
  private static KeyMapping openMenu;

  private Adapter() {}

  /** 最初の呼び出しだけが有効。 */
  public static void start(String loader) {
    if (!started.compareAndSet(false, true)) return;
    loaderName = loader;
    new Timer("MarumaSign-Tick", true).schedule(new TimerTask() {
      @Override
      public void run() {
        Minecraft mc = Minecraft.m_91087_();
        // The compareAndSet both tests and claims the slot; tick clears it again.
        if (mc == null || !pending.compareAndSet(false, true)) return;
        mc.execute(Adapter::tick);
      }
    }, INTERVAL, INTERVAL);
  }

  private static void tick() {
    // Cleared before any work, so an exception later in tick still lets the timer post the next
    // one.
    pending.set(false);
    Minecraft mc = Minecraft.m_91087_();
    if (!initialized) {
      // options がまだ作られていなければ次のティックまで待つ。
      if (mc.f_91066_ == null) return;
      initialized = true;
      // コアが既に初期化済みなら、このアダプタは動かない。
      if (MarumaSign.isInitialized()) return;
      MarumaSign.init(new PlatformImpl(loaderName));
      active = true;
      registerKey(mc);
    }
    if (!active) return;

    SignRendererBase.install(mc); // 差し替えは毎ティック確かめる
    SignItems.install(mc);
    MarumaSign.tick();
    if (mc.f_91074_ != null && "forge".equals(loaderName)) Mc.avoidExactAngles(mc);

    while (openMenu.m_90859_()) {
      // ゲーム中で、画面が何も開いていない時だけ。
      if (mc.f_91074_ != null && Mc.screen(mc) == null) MarumaSign.openMenu();
    }
    // The queued write stays pending across ticks until a sign edit screen is open. Once it is
    // taken, the screen is closed even if take returned null.
    if (MarumaSign.hasPendingWrite() && Mc.isSignEdit(Mc.screen(mc))) {
      String[] lines = MarumaSign.takePendingWrite();
      if (lines != null) Mc.fillSign(Mc.screen(mc), lines);
      Mc.setScreen(mc, null);
    }
  }

  /**
   * Appends the new mapping to a copy of the options' key array, then stores the copy back through
   * whichever options field holds the current array. Afterwards it restores any saved binding
   * stored under key_MarumaSign.
   */
  private static void registerKey(Minecraft mc) {
    openMenu = Mc.newKey("MarumaSign", KEY_B);

    // options のキー一覧にキーを足す。
    KeyMapping[] current = mc.f_91066_.f_92059_;
    KeyMapping[] extended = new KeyMapping[current.length + 1];
    System.arraycopy(current, 0, extended, 0, current.length);
    extended[current.length] = openMenu;
    // A new array is needed because the existing one cannot grow; the field is located by the
    // array it currently holds, not by name.
    Reflect.set(Reflect.fieldHolding(mc.f_91066_, current), mc.f_91066_, extended);

    // 保存されているキー割り当てを読み込む。
    String saved = OptionsFile.read(mc.f_91069_, "key_MarumaSign");
    if (saved != null && !saved.isEmpty()) {
      try {
        openMenu.m_90848_(InputConstants.m_84851_(saved));
      } catch (RuntimeException ignored) {
        // 壊れた保存値は既定のまま。
      }
    }
    KeyMapping.m_90854_();
  }
}
