/*
 * Implements the core Platform interface on the Minecraft client singleton, captured when the
 * object is built, and delegates to Mc, Tex, UiScreen and Join. Most methods forward directly.
 * Textures travel through the core as opaque Objects that must be the Tex instances returned by
 * createTexture. The self-test methods move the player's view, use an item, join a server or stop
 * the game.
 */
package obvino.obvino_sign.neoforge.mc1_21_8;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * NeoForge 用の {@link Platform} 実装。
 */
final class PlatformImpl implements Platform {

    /**
     * Captured once at construction; Adapter builds this object in tick, on the game thread, after
     * options exist.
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
        // Reads the options object directly; Adapter only constructs this class once options are
        // non-null.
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
        // Fixed per-line character limit reported to the core.
        return 80;
    }

    @Override
    public Object createTexture(int width, int height, int[] argb) {
        // The core must hand this Tex back to updateTexture and releaseTexture; both cast it, so
        // any other object throws ClassCastException.
        return Tex.create(mc, width, height, argb);
    }

    @Override
    public void updateTexture(Object texture, int width, int height, int[] argb) {
        ((Tex) texture).update(width, height, argb);
    }

    @Override
    public void releaseTexture(Object texture) {
        ((Tex) texture).release(mc);
    }

    @Override
    public void openUi() {
        Mc.setScreen(mc, new UiScreen());
    }

    @Override
    public void closeUi() {
        // Closes only the mod's own UiScreen, so a different screen that is open at the time stays
        // up.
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
        if (mc.player != null) {
            Mc.look(mc, pitch);
        }
    }

    /** 看板を選んで使用キーを押したことにする。 */
    @Override
    public void selfTestUseItem() {
        if (mc.player == null) {
            return;
        }
        Mc.selectSign(mc);
        // Clicks the use mapping's default key, so the press goes to whatever mapping is currently
        // bound to that key.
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
