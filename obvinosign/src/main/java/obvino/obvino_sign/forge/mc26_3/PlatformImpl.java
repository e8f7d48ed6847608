/*
 * Implements the core Platform by forwarding each call to the Minecraft client, mostly through Mc,
 * and to Tex and UiScreen for textures and the menu. The client instance is captured when the
 * object is built, so Adapter creates it from tick only after the options exist.
 */
package obvino.obvino_sign.forge.mc26_3;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * Forge / Minecraft 26.3向けのPlatform実装
 */
final class PlatformImpl implements Platform {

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

    @Override
    public int maxSignLineLength() {
        // A constant; nothing here queries the game for it.
        return 80;
    }

    @Override
    public Object createTexture(int width, int height, int[] argb) {
        // Returns the Tex itself as the opaque handle. updateTexture and releaseTexture cast it
        // back, so they accept only handles made here.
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
        // Closes the screen only when it is this adapter's UiScreen, and leaves any other screen
        // open.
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

    /** ホットバーの看板を選んで「使う」キーを押す */
    @Override
    public void selfTestUseItem() {
        if (mc.player == null) {
            return;
        }
        Mc.selectSign(mc);
        // Clicks the default key of the use action, so the default key is the one pressed even if
        // the player rebound use.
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
