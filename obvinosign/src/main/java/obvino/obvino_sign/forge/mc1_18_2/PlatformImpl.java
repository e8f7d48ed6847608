/*
 * Implements the Platform interface on top of the running client, captured once at construction.
 * Most methods delegate to the client or to Mc, textures are handed out as Tex objects behind
 * Object handles, and the self-test methods move the player, use an item or join a server.
 */
package obvino.obvino_sign.forge.mc1_18_2;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

final class PlatformImpl implements Platform {

    /**
     * Taken when the object is built, so construction needs the client instance to exist.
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
    public void showMessage(String message) {
        Mc.chat(mc, message);
    }

    @Override
    public boolean isInWorld() {
        return mc.f_91073_ != null && mc.f_91074_ != null;
    }

    @Override
    public int maxSignLineLength() {
        // Fixed limit, whatever the sign or font.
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
        // Only a UiScreen is closed; any other screen stays open.
        if (Mc.screen(mc) instanceof UiScreen) Mc.setScreen(mc, null);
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
        if (mc.f_91074_ != null) Mc.look(mc, pitch);
    }

    @Override
    public void selfTestUseItem() {
        if (mc.f_91074_ == null) return;
        // Selects a slot holding the sign item, then passes the key of the options' f_92095_
        // mapping to KeyMapping.m_90835_.
        Mc.selectSign(mc);
        KeyMapping.m_90835_(mc.f_91066_.f_92095_.m_90861_());
    }

    @Override
    public boolean selfTestJoin(String host, int port) {
        // False when the client is not on a joinable screen or no matching connect method exists.
        return Join.start(mc, host, port);
    }

    @Override
    public void quit() {
        mc.m_91395_();
    }
}
