/*
 * Connects the Forge client loop to the single core MarumaSign instance. init sets up the core
 * with a PlatformImpl and registers the openMenu key binding. tick does nothing until init has
 * succeeded; after that it installs the sign renderer once, advances the core, opens the menu on
 * key presses and hands pending sign text to an open GuiEditSign. renderWorld forwards to
 * WorldPass while active. All state is static and shared by these methods.
 */
package obvino.obvino_sign.forge.mc1_10;

import java.lang.reflect.Field;
import java.util.Map;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.util.OptionsFile;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.inventory.GuiEditSign;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.tileentity.TileEntitySign;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 1.10.2 ローダーの橋渡し: core の MarumaSign 1個を操作するだけ。
 *          描画は WorldPass が担当する。
 */
public final class Adapter {

    private Adapter() {
    }

    private static final Minecraft mc = Minecraft.func_71410_x();

    /**
     * Set only by a successful init; tick and renderWorld do nothing while it is false.
     */
    private static boolean active;

    private static KeyBinding openMenu;

    /** TESR をレンダラーマップへ登録済みか */
    private static boolean rendererInstalled;

    /** GuiEditSign の tileSign フィールド(遅延特定) */
    private static Field editSignTile;

    /** 初期化。初期化済みなら何もせず false
     */
    public static synchronized boolean init(String loaderName) {
        // Because this check runs inside the synchronized method, repeated calls set up the core
        // and the key binding only once.
        if (MarumaSign.isInitialized()) {
            return false;
        }
        MarumaSign.init(new PlatformImpl(loaderName));
        active = true;

        // 保存済みのキー設定は options.txt から直接読む
        openMenu = new KeyBinding("MarumaSign", 48, "key.categories.misc");
        // Appends openMenu to the KeyBinding array held by mc.field_71474_y_2 before the saved
        // code is applied.
        mc.field_71474_y_2.field_74324_K = ArrayUtils.add(
                mc.field_71474_y_2.field_74324_K, openMenu);
        String saved = OptionsFile.read(Mc.gameDirectory(), "key_MarumaSign");
        if (saved != null) {
            // A saved value that is not an integer is ignored, and the default code stays.
            try {
                openMenu.func_151462_b(Integer.parseInt(saved));
            } catch (NumberFormatException ignored) {
            }
        }
        // キー一覧を作り直して新しいキーを反映
        KeyBinding.func_74508_b();
        return true;
    }

    /** ClientTickEvent END ごと */
    public static void tick() {
        if (!active) {
            return;
        }
        // Renderer installation waits for the first active tick and then happens only once.
        if (!rendererInstalled) {
            installRenderer();
        }
        SignItems.install(mc);
        MarumaSign.tick();
        // Loops until openMenu's func_151468_f returns false; the menu opens only in a world while
        // field_71462_r is null, and presses at other times open nothing.
        while (openMenu.func_151468_f()) {
            if (Mc.inWorld() && mc.field_71462_r == null) {
                MarumaSign.openMenu();
            }
        }
        // 書き込み待ちがあれば: 今の画面が編集GUIならテキストを流し込んで閉じる
        if (MarumaSign.hasPendingWrite() && mc.field_71462_r instanceof GuiEditSign) {
            writeSign((GuiEditSign) mc.field_71462_r);
        }
    }

    /** RenderWorldLastEvent ごと */
    public static void renderWorld() {
        if (active) {
            WorldPass.render();
        }
    }

    private static void installRenderer() {
        TileEntityRendererDispatcher dispatcher = TileEntityRendererDispatcher.field_147556_a;
        // Reads the dispatcher's Map-typed field, found by Reflect.fieldOfType, which is keyed by
        // tile entity class.
        @SuppressWarnings("unchecked")
        Map<Class<?>, Object> renderers = (Map<Class<?>, Object>) Reflect.get(
                Reflect.fieldOfType(TileEntityRendererDispatcher.class, Map.class), dispatcher);
        SignRenderer renderer = new SignRenderer();
        Mc.attach(renderer, dispatcher);
        // 標準の看板レンダラーを差し替え
        renderers.put(TileEntitySign.class, renderer);
        rendererInstalled = true;
    }

    private static void writeSign(GuiEditSign screen) {
        if (editSignTile == null) {
            // 「TileEntitySign 型」のフィールドで特定する
            editSignTile = Reflect.fieldOfType(GuiEditSign.class, TileEntitySign.class);
        }
        TileEntitySign sign = (TileEntitySign) Reflect.get(editSignTile, screen);
        // The pending text is taken even when the sign field is null, so it is consumed either way
        // and the screen still closes.
        String[] lines = MarumaSign.takePendingWrite();
        if (sign != null && lines != null) {
            Mc.setSignText(sign, lines);
            sign.func_70296_d();
        }
        mc.func_147108_a((GuiScreen) null);
    }
}
