/*
 * Platform bridge for 1.21.5. It passes version, language, directories, clipboard, chat and screen
 * operations to the client. Texture handles are Tex objects, and the self-test hooks act only when
 * a player exists.
 */
package obvino.obvino_sign.forge.mc1_21_5;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * 1.21.5 系の {@link Platform} 実装。
 */
final class PlatformImpl implements Platform {

    /**
     * Taken once when the object is constructed and reused for every call.
     */
    private final Minecraft mc = Minecraft.getInstance();
    private final String loaderName;

    PlatformImpl(final String loaderName) {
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
    public void execute(final Runnable task) {
        mc.execute(task);
    }

    @Override
    public void showMessage(final String message) {
        Mc.chat(mc, message);
    }

    @Override
    public boolean isInWorld() {
        return mc.level != null && mc.player != null;
    }

    @Override
    public int maxSignLineLength() {
        // Fixed limit of 80 characters per sign line.
        return 80;
    }

    @Override
    public Object createTexture(final int width, final int height, final int[] argb) {
        return Tex.create(mc, width, height, argb);
    }

    /**
     * The handle must be a Tex returned by createTexture.
     */
    @Override
    public void updateTexture(final Object handle, final int width, final int height, final int[] argb) {
        ((Tex) handle).update(width, height, argb);
    }

    /**
     * Same handle rule as updateTexture.
     */
    @Override
    public void releaseTexture(final Object handle) {
        ((Tex) handle).release(mc);
    }

    @Override
    public void openUi() {
        Mc.setScreen(mc, new UiScreen());
    }

    @Override
    public void closeUi() {
        // Closes the screen only if it is this platform's UI screen, so other screens stay open.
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
    public void setClipboard(final String text) {
        mc.keyboardHandler.setClipboard(text);
    }

    @Override
    public void selfTestLook(final float pitch) {
        if (mc.player != null) {
            Mc.look(mc, pitch);
        }
    }

    @Override
    public void selfTestUseItem() {
        if (mc.player == null) {
            return;
        }
        Mc.selectSign(mc);
        // Clicks the use action's default key, not a binding the player has changed.
        KeyMapping.click(mc.options.keyUse.getDefaultKey());
    }

    @Override
    public boolean selfTestJoin(final String host, final int port) {
        return Join.start(mc, host, port);
    }

    @Override
    public void quit() {
        // Shuts down the client.
        mc.stop();
    }
}
