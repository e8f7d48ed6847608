/*
 * Implements the core's Platform interface on top of the running client, answering queries from
 * client state and passing actions to the Mc helpers, Tex and the client thread. Textures travel
 * as opaque Object handles that only Tex creates and reads.
 */
package obvino.obvino_sign.forge.mc26_2;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

final class PlatformImpl implements Platform {

    /**
     * Captured at construction, so the instance must be built after the client exists.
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
        // Counts as in a world only when both a level and a player are present.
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

    /**
     * The handle must come from createTexture, because any other object fails the Tex cast.
     */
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
        // Closes only this mod's own screen and leaves any other screen open.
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

    @Override
    public void selfTestLook(float pitch) {
        if (mc.player != null) Mc.look(mc, pitch);
    }

    @Override
    public void selfTestUseItem() {
        if (mc.player == null) return;
        Mc.selectSign(mc);
        // After an oak sign on the hotbar is selected, this presses the use action's default key,
        // not a key the player may have rebound.
        KeyMapping.click(mc.options.keyUse.getDefaultKey());
    }

    @Override
    public boolean selfTestJoin(String host, int port) {
        // Join always returns false here, so self-test joining is reported as unsupported.
        return Join.start(mc, host, port);
    }

    @Override
    public void quit() {
        mc.stop();
    }
}
