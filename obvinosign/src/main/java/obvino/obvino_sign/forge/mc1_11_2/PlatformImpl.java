/*
 * Provides the core's Platform interface for this client, mostly by delegating to Mc or to the
 * client instance. Textures reach the core as opaque Texture handles. createTexture uploads pixels
 * and registers a new location, updateTexture rewrites the same texture in place, and
 * releaseTexture frees the location. Each handle from createTexture therefore needs one
 * releaseTexture.
 */
package obvino.obvino_sign.forge.mc1_11_2;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.realms.RealmsSharedConstants;
import net.minecraft.util.ResourceLocation;

final class PlatformImpl implements Platform {

    /** A registered dynamic texture: the texture object and the location it is bound at. */
    static final class Texture {
        final ResourceLocation location;
        final DynamicTexture texture;

        Texture(ResourceLocation location, DynamicTexture texture) {
            this.location = location;
            this.texture = texture;
        }
    }

    private final Minecraft mc = Minecraft.func_71410_x();
    private final String loaderName;

    PlatformImpl(String loaderName) {
        this.loaderName = loaderName;
    }

    @Override
    public String minecraftVersion() {
        return RealmsSharedConstants.VERSION_STRING;
    }

    @Override
    public String loaderName() {
        return loaderName;
    }

    @Override
    public File gameDirectory() {
        return Mc.gameDirectory();
    }

    @Override
    public String languageCode() {
        return mc.field_71474_y_2.field_74363_ab;
    }

    @Override
    public void execute(Runnable task) {
        Mc.execute(task);
    }

    @Override
    public void showMessage(String message) {
        // Messages sent before field_71456_v exists are dropped.
        if (mc.field_71456_v != null) {
            Mc.chat(message);
        }
    }

    @Override
    public boolean isInWorld() {
        return Mc.inWorld();
    }

    @Override
    public int maxSignLineLength() {
        return Mc.MAX_SIGN_LINE_LENGTH;
    }

    @Override
    public Object createTexture(int width, int height, int[] argb) {
        DynamicTexture texture = new DynamicTexture(width, height);
        // argb must hold at least width*height values, or System.arraycopy throws.
        System.arraycopy(argb, 0, texture.func_110565_c(), 0, width * height);
        texture.func_110564_a();
        // Each call registers a new location under the "obvino_sign" prefix. releaseTexture
        // frees it.
        ResourceLocation location = mc.func_110434_K().func_110578_a("obvino_sign", texture);
        return new Texture(location, texture);
    }

    @Override
    public void updateTexture(Object handle, int width, int height, int[] argb) {
        // The handle must be a Texture from createTexture. Pixels are copied into the texture made
        // at creation rather than a new one, so width*height must not exceed what that texture
        // holds, or System.arraycopy throws.
        DynamicTexture texture = ((Texture) handle).texture;
        System.arraycopy(argb, 0, texture.func_110565_c(), 0, width * height);
        texture.func_110564_a();
    }

    @Override
    public void releaseTexture(Object handle) {
        mc.func_110434_K().func_147645_c(((Texture) handle).location);
    }

    @Override
    public void openUi() {
        // Each call builds a fresh UiScreen, whose constructor calls ui.opened().
        mc.func_147108_a(new UiScreen());
    }

    @Override
    public void closeUi() {
        // Only a UiScreen is closed, so any other open screen is left alone.
        if (mc.field_71462_r instanceof UiScreen) {
            mc.func_147108_a(null);
        }
    }

    @Override
    public boolean supportsFileDrop() {
        // This platform offers no file drop.
        return false;
    }

    @Override
    public String getClipboard() {
        return GuiScreen.func_146277_j();
    }

    @Override
    public void setClipboard(String text) {
        GuiScreen.func_146275_d(text);
    }

    @Override
    public void selfTestLook(float pitch) {
        Mc.look(pitch);
    }

    @Override
    public void selfTestUseItem() {
        // Mc.selectSign uses the player without a null check, so this guard must come first.
        if (!Mc.inWorld()) {
            return;
        }
        Mc.selectSign();
        KeyBinding.func_74507_a(mc.field_71474_y_2.field_74313_G.func_151463_i());
    }

    @Override
    public void quit() {
        mc.func_71400_g();
    }
}
