/*
 * Implements the core Platform interface by forwarding to the Minecraft instance captured at
 * construction and to the Mc, Tex, UiScreen and Join helpers. Textures reach the core as opaque
 * Object handles created here as Tex, so updateTexture and releaseTexture cast them back and
 * accept only handles from createTexture. The self-test methods drive the local player: they set
 * pitch, select an oak sign on the hotbar and click the use key. selfTestJoin returns whatever
 * Join.start returns.
 */
package obvino.obvino_sign.neoforge.mc26_2;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/** コアの {@link Platform} の実装。{@link Minecraft} に直接委譲する。 */
final class PlatformImpl implements Platform {

    /**
     * Captured when Adapter.tick constructs this object, after options became non-null.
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

    // --- 看板 ---
    @Override
    public int maxSignLineLength() {
        // Fixed limit reported to the core for the length of one sign line.
        return 80;
    }

    // --- テクスチャ作成 ---
    @Override
    public Object createTexture(int w, int h, int[] argb) {
        return Tex.create(mc, w, h, argb);
    }

    // --- テクスチャ更新 ---
    @Override
    public void updateTexture(Object handle, int w, int h, int[] argb) {
        ((Tex) handle).update(w, h, argb);
    }

    // --- テクスチャ解放 ---
    @Override
    public void releaseTexture(Object handle) {
        ((Tex) handle).release(mc);
    }

    // --- UI ---
    @Override
    public void openUi() {
        Mc.setScreen(mc, new UiScreen());
    }

    @Override
    public void closeUi() {
        // Closes the screen only when it is a UiScreen, so an unrelated open screen stays.
        if (Mc.screen(mc) instanceof UiScreen) {
            Mc.setScreen(mc, null);
        }
    }

    // --- ファイルドロップ ---
    @Override
    public boolean supportsFileDrop() {
        return true;
    }

    // --- クリップボード ---
    @Override
    public String getClipboard() {
        return mc.keyboardHandler.getClipboard();
    }

    @Override
    public void setClipboard(String text) {
        mc.keyboardHandler.setClipboard(text);
    }

    // --- セルフテスト ---
    @Override
    public void selfTestLook(float degree) {
        if (mc.player != null) {
            Mc.look(mc, degree);
        }
    }

    @Override
    public void selfTestUseItem() {
        if (mc.player == null) {
            return;
        }
        Mc.selectSign(mc);
        // Clicks the use mapping's default key, which counts a click for whichever mapping is
        // currently bound to that key.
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
