/*
 * Implements the core Platform interface for this client by forwarding each call to Minecraft, Mc,
 * Tex, UiScreen or Join. Texture handles from createTexture are Tex objects, and updateTexture and
 * releaseTexture cast their handle back to Tex, so they expect handles made by createTexture. The
 * self-test look and use-item hooks do nothing when there is no player.
 */
package obvino.obvino_sign.forge.mc1_19_3;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * Platform の実装。
 */
final class PlatformImpl implements Platform {

    /**
     * Captured when the instance is built, which Adapter does on the client thread once the
     * options exist.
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
        return this.loaderName;
    }

    @Override
    public File gameDirectory() {
        return this.mc.f_91069_;
    }

    @Override
    public String languageCode() {
        return this.mc.f_91066_.f_92075_;
    }

    @Override
    public void execute(Runnable task) {
        this.mc.execute(task);
    }

    @Override
    public void showMessage(String message) {
        Mc.chat(this.mc, message);
    }

    @Override
    public boolean isInWorld() {
        // Counts as in a world only when both the level and the player are present.
        return this.mc.f_91073_ != null && this.mc.f_91074_ != null;
    }

    @Override
    public int maxSignLineLength() {
        return 80;
    }

    @Override
    public Object createTexture(int width, int height, int[] argb) {
        return Tex.create(this.mc, width, height, argb);
    }

    @Override
    public void updateTexture(Object handle, int width, int height, int[] argb) {
        ((Tex) handle).update(width, height, argb);
    }

    @Override
    public void releaseTexture(Object handle) {
        ((Tex) handle).release(this.mc);
    }

    @Override
    public void openUi() {
        Mc.setScreen(this.mc, new UiScreen());
    }

    @Override
    public void closeUi() {
        // Closes only this mod's menu and leaves any other screen open.
        if (Mc.screen(this.mc) instanceof UiScreen) {
            Mc.setScreen(this.mc, null);
        }
    }

    @Override
    public boolean supportsFileDrop() {
        return true;
    }

    @Override
    public String getClipboard() {
        return this.mc.f_91068_.m_90876_();
    }

    @Override
    public void setClipboard(String text) {
        this.mc.f_91068_.m_90911_(text);
    }

    @Override
    public void selfTestLook(float pitch) {
        if (this.mc.f_91074_ != null) {
            Mc.look(this.mc, pitch);
        }
    }

    @Override
    public void selfTestUseItem() {
        if (this.mc.f_91074_ == null) {
            return;
        }
        // 看板に持ち替えてから使用キーの押下を一回送る。
        Mc.selectSign(this.mc);
        // Queues one click on the key that f_92095_ is bound to.
        KeyMapping.m_90835_(this.mc.f_91066_.f_92095_.m_90861_());
    }

    @Override
    public boolean selfTestJoin(String host, int port) {
        return Join.start(this.mc, host, port);
    }

    @Override
    public void quit() {
        this.mc.m_91395_();
    }
}
