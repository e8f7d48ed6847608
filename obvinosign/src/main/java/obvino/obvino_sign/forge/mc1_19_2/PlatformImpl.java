/*
 * Implements the core Platform interface for this game version by forwarding each call to a
 * captured Minecraft instance, Mc, Tex or Join. The core sees texture handles only as Objects, and
 * they are cast back to Tex here, so update and release accept only handles made by createTexture.
 * Adapter builds one instance in its first tick, passing the loader name it was started with.
 */
package obvino.obvino_sign.forge.mc1_19_2;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * {@link Platform} の Minecraft 1.19.2 向け実装.
 */
final class PlatformImpl implements Platform {

    /**
     * Taken once when the object is built; every method uses this same instance.
     */
    private final Minecraft mc = Minecraft.m_91087_();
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
        return mc.f_91069_;
    }

    @Override
    public String languageCode() {
        return mc.f_91066_.f_92075_;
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
        // True only when both f_91073_ and f_91074_ are non-null.
        return mc.f_91073_ != null && mc.f_91074_ != null;
    }

    @Override
    public int maxSignLineLength() {
        // A fixed 80 for every caller.
        return 80;
    }

    @Override
    public Object createTexture(int width, int height, int[] argb) {
        return Tex.create(mc, width, height, argb);
    }

    @Override
    public void updateTexture(Object handle, int width, int height, int[] argb) {
        ((Tex)handle).update(width, height, argb);
    }

    @Override
    public void releaseTexture(Object handle) {
        ((Tex)handle).release(mc);
    }

    @Override
    public void openUi() {
        Mc.setScreen(mc, new UiScreen());
    }

    @Override
    public void closeUi() {
        // Only a UiScreen is closed; any other screen showing at that moment is left open.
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
    public void setClipboard(String text) {
        mc.f_91068_.m_90911_(text);
    }

    @Override
    public void selfTestLook(float pitch) {
        // Does nothing while f_91074_ is null.
        if (mc.f_91074_ != null) {
            Mc.look(mc, pitch);
        }
    }

    @Override
    public void selfTestUseItem() {
        if (mc.f_91074_ == null) {
            return;
        }
        Mc.selectSign(mc);
        // selectSign runs first; when no hotbar slot holds the item, the current slot stays
        // selected before the key is passed to m_90835_.
        KeyMapping.m_90835_(mc.f_91066_.f_92095_.m_90861_());
    }

    @Override
    public boolean selfTestJoin(String address, int port) {
        // Returns false when the title or disconnected screen is not showing, or when no matching
        // ConnectScreen method exists.
        return Join.start(mc, address, port);
    }

    @Override
    public void quit() {
        mc.m_91395_();
    }
}
