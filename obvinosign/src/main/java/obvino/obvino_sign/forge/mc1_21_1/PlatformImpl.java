/*
 * Answers the core's Platform calls for the 1.21.1 client by delegating to the Minecraft instance
 * captured at construction, to Mc helpers, to Tex for textures and to Join for connecting. Texture
 * handles passed back in are the Tex objects that createTexture returned, cast back on update and
 * release. Adapter constructs it during its first tick where options exist, passing the loader
 * name it was started with.
 */
package obvino.obvino_sign.forge.mc1_21_1;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * Minecraft's implementation of {@link Platform} for the 1.21.1 source set.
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
        // Only our own screen is closed, so any other screen open at the time is left alone.
        if (Mc.screen(mc) instanceof UiScreen) Mc.setScreen(mc, null);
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

    // ------------------------------------------------ self-test

    @Override
    public void selfTestLook(float pitch) {
        if (mc.player != null) Mc.look(mc, pitch);
    }

    @Override
    public void selfTestUseItem() {
        if (mc.player == null) return;
        // Selects the last hot-bar slot holding an oak sign, if any, then presses the use action's
        // default key, not its current binding.
        Mc.selectSign(mc);
        // Press the use key once.
        KeyMapping.click(mc.options.keyUse.getDefaultKey());
    }

    @Override
    public boolean selfTestJoin(String host, int port) {
        // False unless on the title or disconnected screen with no overlay, or when no matching
        // starter exists.
        return Join.start(mc, host, port);
    }

    @Override
    public void quit() {
        mc.stop();
    }
}
