/*
 * Answers the core's questions about the game and provides its services: scheduling, chat,
 * screens, clipboard, textures and self-test input. Textures go to the core as opaque Texture
 * objects. createTexture registers a DynamicTexture, updateTexture rewrites its pixels and
 * releaseTexture passes its location to func_147645_c, so the core must pass back the exact handle
 * it received.
 */
package obvino.obvino_sign.forge.mc1_12_1;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.realms.RealmsSharedConstants;
import net.minecraft.util.ResourceLocation;

/** Forge implementation of the core's {@link Platform}. */
final class PlatformImpl implements Platform {

    /** Keeps the location for binding and release, and the texture for pixel updates. */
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
    public void showMessage(String text) {
        // A message sent before field_71456_v exists is dropped, not queued.
        if (mc.field_71456_v != null) {
            Mc.chat(text);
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
        // argb must hold at least width × height values; only that many are copied, and
        // func_110564_a runs after each copy.
        System.arraycopy(argb, 0, texture.func_110565_c(), 0, width * height);
        texture.func_110564_a();
        // Every texture is registered under the base name "obvino_sign"; the returned location is
        // what UiScreen binds and what releaseTexture frees.
        ResourceLocation location =
                mc.func_110434_K().func_110578_a("obvino_sign", texture);
        return new Texture(location, texture);
    }

    @Override
    public void updateTexture(Object handle, int width, int height, int[] argb) {
        // width and height must match the sizes given at creation, because the existing
        // DynamicTexture is reused and not recreated.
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
        mc.func_147108_a(new UiScreen());
    }

    @Override
    public void closeUi() {
        // Closes only this editor screen; any other open screen is left alone.
        if (mc.field_71462_r instanceof UiScreen) {
            mc.func_147108_a(null);
        }
    }

    @Override
    public boolean supportsFileDrop() {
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
        // Mc.selectSign reads the player without a null check, so the world check comes first.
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
