/*
 * Implements the core Platform interface by forwarding to the Minecraft client captured at
 * construction and to Mc helpers. Textures are passed around as Tex objects held behind plain
 * Object handles. The self-test hooks move the player's view, use a sign item and attempt a join,
 * which always fails here.
 */
package obvino.obvino_sign.forge.mc26_1_1;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/** Mc26用のPlatform実装。 */
final class PlatformImpl implements Platform {

    /**
     * Captured once when the object is created, so construction must happen after the client
     * instance exists.
     */
    private final Minecraft mc = Minecraft.getInstance();
    private final String loaderName;

    PlatformImpl(String loaderName) {
        this.loaderName = loaderName;
    }

    @Override public String minecraftVersion() {
        return Mc.version();
    }

    @Override public String loaderName() {
        return loaderName;
    }

    @Override public File gameDirectory() {
        return mc.gameDirectory;
    }

    @Override public String languageCode() {
        return mc.options.languageCode;
    }

    @Override public void execute(Runnable task) {
        mc.execute(task);
    }

    @Override public void showMessage(String message) {
        Mc.chat(mc, message);
    }

    @Override public boolean isInWorld() {
        // Both checks are needed: a world can be loaded before the player exists.
        return mc.level != null && mc.player != null;
    }

    @Override public int maxSignLineLength() {
        // A fixed limit of 80 characters per line for the core.
        return 80;
    }

    @Override public Object createTexture(int w, int h, int[] argb) {
        return Tex.create(mc, w, h, argb);
    }

    /**
     * The handle must be a Tex returned by createTexture; any other object fails the cast.
     */
    @Override public void updateTexture(Object handle, int w, int h, int[] argb) {
        ((Tex) handle).update(w, h, argb);
    }

    @Override public void releaseTexture(Object handle) {
        ((Tex) handle).release(mc);
    }

    @Override public void openUi() {
        Mc.setScreen(mc, new UiScreen());
    }

    @Override public void closeUi() {
        // Only the core's own UiScreen is closed; any other screen stays open.
        if (Mc.screen(mc) instanceof UiScreen) Mc.setScreen(mc, null);
    }

    @Override public boolean supportsFileDrop() {
        return true;
    }

    @Override public String getClipboard() {
        return mc.keyboardHandler.getClipboard();
    }

    @Override public void setClipboard(String s) {
        mc.keyboardHandler.setClipboard(s);
    }

    @Override public void selfTestLook(float pitch) {
        if (mc.player == null) return;
        Mc.look(mc, pitch);
    }

    @Override public void selfTestUseItem() {
        if (mc.player == null) return;
        Mc.selectSign(mc);
        // Clicks the default key of the use binding once, which counts as one use press even if
        // the player rebound the key.
        KeyMapping.click(mc.options.keyUse.getDefaultKey()); // 右クリックと同じ押下動作
    }

    @Override public boolean selfTestJoin(String host, int port) {
        // Join.start does not connect in this version and returns false.
        return Join.start(mc, host, port);
    }

    @Override public void quit() {
        mc.stop();
    }
}
