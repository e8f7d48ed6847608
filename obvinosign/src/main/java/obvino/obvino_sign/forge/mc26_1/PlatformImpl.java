/*
 * Connects the core's Platform interface to the client. Each method reads from, or delegates to,
 * the Minecraft instance captured when the object is built, or else Mc, Tex, UiScreen or Join.
 * Texture handles passed back in must be the Tex objects that createTexture returned, since update
 * and release cast them.
 */
package obvino.obvino_sign.forge.mc26_1;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/** Minecraft 側の Platform 実装。 */
final class PlatformImpl implements Platform {
    private final Minecraft mc = Minecraft.getInstance();
    private final String loaderName;

    PlatformImpl(String loaderName) {
        this.loaderName = loaderName;
    }

    public String minecraftVersion() {
        return Mc.version();
    }

    public String loaderName() {
        return loaderName;
    }

    public File gameDirectory() {
        return mc.gameDirectory;
    }

    public String languageCode() {
        return mc.options.languageCode;
    }

    public void execute(Runnable task) {
        mc.execute(task);
    }

    public void showMessage(String message) {
        Mc.chat(mc, message);
    }

    public boolean isInWorld() {
        // Both a level and a player must exist for this to count as being in a world.
        return mc.level != null && mc.player != null;
    }

    public int maxSignLineLength() {
        return 80;
    }

    public Object createTexture(int width, int height, int[] argb) {
        return Tex.create(mc, width, height, argb);
    }

    public void updateTexture(Object handle, int width, int height, int[] argb) {
        ((Tex) handle).update(width, height, argb);
    }

    public void releaseTexture(Object handle) {
        ((Tex) handle).release(mc);
    }

    public void openUi() {
        Mc.setScreen(mc, new UiScreen());
    }

    public void closeUi() {
        // Any other open screen is left alone; only a UiScreen is closed.
        if (Mc.screen(mc) instanceof UiScreen) {
            Mc.setScreen(mc, null);
        }
    }

    public boolean supportsFileDrop() {
        return true;
    }

    public String getClipboard() {
        return mc.keyboardHandler.getClipboard();
    }

    public void setClipboard(String text) {
        mc.keyboardHandler.setClipboard(text);
    }

    public void selfTestLook(float pitch) {
        if (mc.player != null) {
            Mc.look(mc, pitch);
        }
    }

    public void selfTestUseItem() {
        if (mc.player == null) {
            return;
        }
        Mc.selectSign(mc);
        // Clicks the use action's default key, not any key the player may have rebound it to.
        KeyMapping.click(mc.options.keyUse.getDefaultKey());
    }

    public boolean selfTestJoin(String host, int port) {
        return Join.start(mc, host, port);
    }

    public void quit() {
        mc.stop();
    }
}
