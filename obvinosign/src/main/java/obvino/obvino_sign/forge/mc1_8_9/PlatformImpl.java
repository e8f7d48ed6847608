/*
 * Implements core's Platform for the 1.8.9 Forge client, mostly by forwarding to Mc or to the
 * client instance captured at construction. Textures reach core only as opaque Texture handles
 * holding both the registered location and the dynamic texture, so updates write into the same
 * pixel array and release deregisters by location. Screen opening and closing, clipboard access
 * and the self-test hooks also route through here.
 */
package obvino.obvino_sign.forge.mc1_8_9;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.realms.RealmsSharedConstants;
import net.minecraft.util.ResourceLocation;

/**
 * {@link Platform} implementation with direct Minecraft access.
 *
 * <p>The loader name is recorded at construction.</p>
 */
final class PlatformImpl implements Platform {

    private final Minecraft mc = Minecraft.func_71410_x();
    private final String loaderName;

    PlatformImpl(String loaderName) {
        this.loaderName = loaderName;
    }

    /** A registered dynamic texture. */
    static final class Texture {
        final ResourceLocation location;
        final DynamicTexture texture;

        Texture(ResourceLocation location, DynamicTexture texture) {
            this.location = location;
            this.texture = texture;
        }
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
        // While field_71456_v is still null the message is silently dropped rather than queued.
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
        // Copies exactly width * height ARGB ints into the texture's pixel array and uploads them;
        // argb must hold at least that many entries.
        System.arraycopy(argb, 0, texture.func_110565_c(), 0, width * height);
        texture.func_110564_a();
        // Each texture is registered under the "obvino_sign" name. The handle keeps the location
        // for releaseTexture.
        return new Texture(mc.func_110434_K().func_110578_a("obvino_sign", texture), texture);
    }

    @Override
    public void updateTexture(Object handle, int width, int height, int[] argb) {
        DynamicTexture texture = ((Texture) handle).texture;
        // Reuses the existing texture, so width * height must not exceed the size passed to
        // createTexture; only the pixels change.
        System.arraycopy(argb, 0, texture.func_110565_c(), 0, width * height);
        texture.func_110564_a();
    }

    @Override
    public void releaseTexture(Object handle) {
        // handle must be a Texture returned by createTexture; its stored location is what gets
        // deleted.
        mc.func_110434_K().func_147645_c(((Texture) handle).location);
    }

    @Override
    public void openUi() {
        mc.func_147108_a(new UiScreen());
    }

    @Override
    public void closeUi() {
        // Closes only this mod's own screen, so any other screen open at the time is left in
        // place.
        if (mc.field_71462_r instanceof UiScreen) {
            mc.func_147108_a(null);
        }
    }

    @Override
    public boolean supportsFileDrop() {
        // File drop is not supported here.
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
        // Outside a world nothing is selected or pressed.
        if (!Mc.inWorld()) {
            return;
        }
        Mc.selectSign();
        // After Mc.selectSign picks the matching hotbar slot, registers one press of the key code
        // bound to field_74313_G.
        KeyBinding.func_74507_a(mc.field_71474_y_2.field_74313_G.func_151463_i());
    }

    @Override
    public void quit() {
        mc.func_71400_g();
    }
}
