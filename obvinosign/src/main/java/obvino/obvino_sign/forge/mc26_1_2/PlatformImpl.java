/*
 * Implements the core Platform interface on the Minecraft client captured at construction. Most
 * methods forward to Mc helpers or to Minecraft fields. Texture handles given to the core are Tex
 * instances and are cast back on update and release. The self-test look and item-use methods do
 * nothing when no player exists, and self-test joining goes to Join.
 */
package obvino.obvino_sign.forge.mc26_1_2;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

// core(Platform)をMinecraft API に接続する
final class PlatformImpl implements Platform {
    private final Minecraft mc;
    private final String loaderName;

    PlatformImpl(String loaderName) {
        // Captured once; Adapter.tick constructs this instance, and that tick runs through
        // mc.execute on the main thread.
        this.mc = Minecraft.getInstance();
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
        // The Tex is returned as an opaque handle, and updateTexture and releaseTexture cast it
        // back.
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
        // Closes only when the current screen is this mod's UI, so a different screen opened
        // meanwhile stays open.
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
    public void selfTestLook(float xRot) {
        if (mc.player != null) {
            Mc.look(mc, xRot);
        }
    }

    @Override
    public void selfTestUseItem() {
        if (mc.player == null) {
            return;
        }
        Mc.selectSign(mc);
        // After an oak sign is selected, this clicks the use action's default key, not the
        // player's current binding.
        KeyMapping.click(mc.options.keyUse.getDefaultKey());
    }

    @Override
    public boolean selfTestJoin(String pseudoHost, int port) {
        return Join.start(mc, pseudoHost, port);
    }

    @Override
    public void quit() {
        mc.stop();
    }
}
