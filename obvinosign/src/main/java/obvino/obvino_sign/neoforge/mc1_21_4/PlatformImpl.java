/*
 * Implements the core Platform interface for this client by delegating to the Minecraft instance
 * captured at construction and to Mc, Tex, UiScreen and Join. Texture handles made by
 * createTexture are Tex objects and are cast back in update and release, so those methods accept
 * only handles made here. The self-test methods do nothing when there is no player.
 */
package obvino.obvino_sign.neoforge.mc1_21_4;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/** The per-loader runtime behaviour, on top of the shared Mc routing. */
final class PlatformImpl implements Platform {
    /**
     * Captured once when the platform is built, which the adapter does only after options are
     * loaded.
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
        // Queues the task onto the client thread instead of running it here.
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
        // A fixed limit of 80 characters per sign line.
        return 80;
    }

    @Override
    public Object createTexture(int width, int height, int[] argb) {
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
        // Closes only this UI, leaving any other open screen in place.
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

    @Override
    public void selfTestUseItem() {
        if (mc.player == null) {
            return;
        }
        Mc.selectSign(mc);
        // Selects an oak sign if one is in the hotbar, then clicks the use action's default key
        // rather than its current binding.
        KeyMapping.click(mc.options.keyUse.getDefaultKey());
    }

    @Override
    public boolean selfTestJoin(String host, int port) {
        // Returns false when the join could not start; see Join.start.
        return Join.start(mc, host, port);
    }

    @Override
    public void quit() {
        mc.stop();
    }
}
