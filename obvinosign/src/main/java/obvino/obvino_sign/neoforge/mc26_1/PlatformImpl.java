/*
 * Implements the core Platform interface for this game version by forwarding to the client, the Mc
 * helpers and Tex. Texture handles given to updateTexture and releaseTexture are cast to Tex, so
 * they must be values returned by createTexture. The selfTest methods turn the camera, use a sign
 * from the hotbar and request a join, which Join answers with false here.
 */
package obvino.obvino_sign.neoforge.mc26_1;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

final class PlatformImpl implements Platform {

    /**
     * Captured at construction, so this object must be built after the client instance exists;
     * Adapter builds it during a client-thread tick.
     */
    private final Minecraft mc = Minecraft.getInstance();
    private final String loaderName;

    PlatformImpl(String loaderName) {
        this.loaderName = loaderName;
    }

    @Override public String minecraftVersion() { return Mc.version(); }
    @Override public String loaderName() { return loaderName; }
    @Override public File gameDirectory() { return mc.gameDirectory; }
    @Override public String languageCode() { return mc.options.languageCode; }

    @Override public void execute(Runnable task) { mc.execute(task); }
    @Override public void showMessage(String message) { Mc.chat(mc, message); }
    @Override public boolean isInWorld() { return mc.level != null && mc.player != null; }
    @Override public int maxSignLineLength() {
        return 80;
    }

    @Override public Object createTexture(int width, int height, int[] rgba) { return Tex.create(mc, width, height, rgba); }
    @Override public void updateTexture(Object handle, int width, int height, int[] rgba) {
        ((Tex) handle).update(width, height, rgba);
    }
    @Override public void releaseTexture(Object handle) { ((Tex) handle).release(mc); }

    @Override public void openUi() { Mc.setScreen(mc, new UiScreen()); }
    /**
     * Closes only a UiScreen and leaves any other screen showing.
     */
    @Override public void closeUi() { if (Mc.screen(mc) instanceof UiScreen) Mc.setScreen(mc, null); }
    @Override public boolean supportsFileDrop() { return true; }

    @Override public String getClipboard() { return mc.keyboardHandler.getClipboard(); }
    @Override public void setClipboard(String text) { mc.keyboardHandler.setClipboard(text); }

    @Override public void selfTestLook(float pitch) { if (mc.player != null) Mc.look(mc, pitch); }
    @Override public void selfTestUseItem() {
        if (mc.player == null) return;
        Mc.selectSign(mc);
        // Presses the use action's default key, not its current binding.
        KeyMapping.click(mc.options.keyUse.getDefaultKey());
    }
    @Override public boolean selfTestJoin(String address, int port) { return Join.start(mc, address, port); }
    @Override public void quit() { mc.stop(); }
}
