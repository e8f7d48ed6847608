/*
 * Adapts the core Platform calls to this game client, forwarding most of them to the client
 * instance in mc or to Mc. Textures are wrapped in a Texture handle that createTexture returns as
 * a plain Object. updateTexture, releaseTexture, SignDraw and UiScreen all cast that handle back
 * to Texture, so any handle passed in must come from createTexture. The loader name is fixed at
 * construction and returned unchanged.
 */
package obvino.obvino_sign.forge.mc1_10_2;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.realms.RealmsSharedConstants;
import net.minecraft.util.ResourceLocation;

/** Minecraft / loader seam for 1.10.2. */
final class PlatformImpl implements Platform {
    /**
     * Read once when the instance is built and shared by every method below.
     */
    private final Minecraft mc = Minecraft.func_71410_x();
    private final String loaderName;

    PlatformImpl(String loaderName) {
        this.loaderName = loaderName;
    }

    @Override public String minecraftVersion() {
        return RealmsSharedConstants.VERSION_STRING;
    }

    @Override public String loaderName() {
        return loaderName;
    }

    @Override public File gameDirectory() {
        return Mc.gameDirectory();
    }

    @Override public String languageCode() {
        return mc.field_71474_y_2.field_74363_ab;
    }

    @Override public void execute(Runnable task) {
        Mc.execute(task);
    }

    @Override public void showMessage(String message) {
        // When field_71456_v is null the message is dropped without any error.
        if (mc.field_71456_v != null) Mc.chat(message);
    }

    @Override public boolean isInWorld() {
        return Mc.inWorld();
    }

    @Override public int maxSignLineLength() {
        return 80;
    }

    /**
     * argb must hold at least width * height entries, or System.arraycopy throws; for 16 by 16
     * that is 256 ints. The texture is registered under the obvino_sign prefix, and the returned
     * ResourceLocation is kept so releaseTexture can remove it.
     */
    @Override public Object createTexture(int width, int height, int[] argb) {
        DynamicTexture texture = new DynamicTexture(width, height);
        System.arraycopy(argb, 0, texture.func_110565_c(), 0, width * height);
        texture.func_110564_a();
        return new Texture(mc.func_110434_K().func_110578_a("obvino_sign", texture), texture);
    }

    /**
     * Writes into the existing texture in place, so width * height must not exceed the size given
     * to createTexture; a larger image overruns the pixel array and System.arraycopy throws.
     */
    @Override public void updateTexture(Object handle, int width, int height, int[] argb) {
        DynamicTexture texture = ((Texture) handle).texture;
        System.arraycopy(argb, 0, texture.func_110565_c(), 0, width * height);
        texture.func_110564_a();
    }

    @Override public void releaseTexture(Object handle) {
        mc.func_110434_K().func_147645_c(((Texture) handle).location);
    }

    @Override public void openUi() {
        mc.func_147108_a(new UiScreen());
    }

    @Override public void closeUi() {
        // Only a UiScreen is closed, so a different screen shown in the meantime is left open.
        if (mc.field_71462_r instanceof UiScreen) mc.func_147108_a(null);
    }

    @Override public boolean supportsFileDrop() {
        return false;
    }

    @Override public String getClipboard() {
        return GuiScreen.func_146277_j();
    }

    @Override public void setClipboard(String text) {
        GuiScreen.func_146275_d(text);
    }

    @Override public void selfTestLook(float pitch) {
        Mc.look(pitch);
    }

    @Override public void selfTestUseItem() {
        if (!Mc.inWorld()) return;
        Mc.selectSign();
        KeyBinding.func_74507_a(mc.field_71474_y_2.field_74313_G.func_151463_i());
    }

    @Override public void quit() {
        mc.func_71400_g();
    }

    /** A dynamic texture next to the handle the core needs to free it again. */
    static final class Texture {
        /**
         * The key used both to bind the texture for drawing and to delete it in releaseTexture.
         */
        final ResourceLocation location;
        final DynamicTexture texture;

        Texture(ResourceLocation location, DynamicTexture texture) {
            this.location = location;
            this.texture = texture;
        }
    }
}
