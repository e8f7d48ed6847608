/*
 * Backs the core Platform interface with the running client: version and paths, chat, clipboard,
 * textures, the mod screen and self-test player actions. Adapter builds one instance, only once
 * options are loaded, and passes it to MarumaSign.init. Texture handles are Tex objects, and the
 * update and release calls cast them back to Tex.
 */
package obvino.obvino_sign.neoforge.mc26_1_1;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/** Adapts the running Minecraft client to the core {@link Platform} interface. */
final class PlatformImpl implements Platform {
    /**
     * Captured when the object is constructed, which Adapter does only after the client's options
     * exist.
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
    public void showMessage(String text) {
        Mc.chat(mc, text);
    }

    @Override
    public boolean isInWorld() {
        // Needs both a loaded level and a player, so it stays false while a world is still
        // joining.
        return mc.level != null && mc.player != null;
    }

    @Override
    public int maxSignLineLength() {
        return 80;
    }

    @Override
    public Object createTexture(int width, int height, int[] argbPixels) {
        // The returned handle is a Tex. updateTexture and releaseTexture cast it back, so they
        // accept only handles made here.
        return Tex.create(mc, width, height, argbPixels);
    }

    @Override
    public void updateTexture(Object handle, int width, int height, int[] argbPixels) {
        ((Tex) handle).update(width, height, argbPixels);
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
        // Closes only the mod's own screen and leaves any other open screen, such as a sign
        // editor, in place.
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
        // Quietly does nothing outside a world.
        if (mc.player != null) {
            Mc.look(mc, pitch);
        }
    }

    @Override
    public void selfTestUseItem() {
        if (mc.player == null) {
            return;
        }
        // Selects an oak-sign hotbar slot if there is one, then clicks the use action's default
        // key rather than any key the user has rebound it to.
        Mc.selectSign(mc);
        KeyMapping.click(mc.options.keyUse.getDefaultKey());
    }

    @Override
    public boolean selfTestJoin(String address, int port) {
        // Join.start returns false on this build, so the direct join self-test always reports
        // failure.
        return Join.start(mc, address, port);
    }

    @Override
    public void quit() {
        mc.stop();
    }
}
