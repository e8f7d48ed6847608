/*
 * Implements the core's Platform interface by forwarding each call to the Minecraft client
 * instance captured at construction, mostly through Mc helpers. Texture handles reach the core as
 * plain Objects; update and release cast them back, so they must be Tex instances made by
 * createTexture. UI, self-test and quit calls all act on the same client.
 */
package obvino.obvino_sign.forge.mc1_20_1;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/** {@link Platform} の 1.20.1 版。コアが操作する Minecraft はすべてここを経由する。 */
final class PlatformImpl implements Platform {

    /**
     * Captured when the object is built, which Adapter does inside tick on the main thread.
     */
    private final Minecraft mc = Minecraft.m_91087_();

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
        return mc.f_91069_;
    }

    @Override
    public String languageCode() {
        return mc.f_91066_.f_92075_;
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
        // Both f_91073_ and f_91074_ must be non-null for this to be true.
        return mc.f_91073_ != null && mc.f_91074_ != null;
    }

    @Override
    public int maxSignLineLength() {
        // A fixed limit returned regardless of client state.
        return 80;
    }

    @Override
    public Object createTexture(final int w, final int h, final int[] argb) {
        return Tex.create(mc, w, h, argb);
    }

    /**
     * The handle must be a Tex; any other object throws ClassCastException here and in
     * releaseTexture.
     */
    @Override
    public void updateTexture(final Object handle, final int w, final int h, final int[] argb) {
        ((Tex) handle).update(w, h, argb);
    }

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
        // Closes only this adapter's own menu screen and leaves any other screen open.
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
        return mc.f_91068_.m_90876_();
    }

    @Override
    public void setClipboard(final String text) {
        mc.f_91068_.m_90911_(text);
    }

    @Override
    public void selfTestLook(final float pitch) {
        if (mc.f_91074_ != null) {
            Mc.look(mc, pitch);
        }
    }

    @Override
    public void selfTestUseItem() {
        // Without a player nothing happens. Otherwise the matching hotbar slot is selected first,
        // then KeyMapping.m_90835_ is called with the key taken from mc.f_91066_.f_92095_.
        if (mc.f_91074_ == null) {
            return;
        }
        Mc.selectSign(mc);
        KeyMapping.m_90835_(mc.f_91066_.f_92095_.m_90861_());
    }

    @Override
    public boolean selfTestJoin(final String host, final int port) {
        return Join.start(mc, host, port);
    }

    @Override
    public void quit() {
        mc.m_91395_();
    }
}
