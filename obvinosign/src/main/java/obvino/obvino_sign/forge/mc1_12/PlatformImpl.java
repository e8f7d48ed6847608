/*
 * Implements the core Platform interface on the Minecraft client, mostly by delegating to Mc or to
 * client fields. Textures are created as dynamic textures registered under an obvino_sign location
 * and handed to the core as Texture pairs. updateTexture, releaseTexture and SignDraw cast those
 * handles back, so each handle must come from createTexture. The remaining methods cover screens,
 * clipboard, messages and the self-test drivers.
 */
package obvino.obvino_sign.forge.mc1_12;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.realms.RealmsSharedConstants;
import net.minecraft.util.ResourceLocation;

final class PlatformImpl implements Platform {
    private final Minecraft mc = Minecraft.func_71410_x();
    private final String loaderName;

    PlatformImpl(final String loaderName) {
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
    public void execute(final Runnable task) {
        Mc.execute(task);
    }

    @Override
    public void showMessage(final String message) {
        // Messages are dropped while field_71456_v is not set, since Mc.chat dereferences it.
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
    public Object createTexture(final int width, final int height, final int[] pixels) {
        final DynamicTexture texture = new DynamicTexture(width, height);
        // Copies width * height ints, for example 2048 for 64 by 32, into the texture's own array;
        // pixels must hold at least that many.
        System.arraycopy(pixels, 0, texture.func_110565_c(), 0, width * height);
        texture.func_110564_a();
        // The returned location is what SignDraw binds and releaseTexture removes.
        final ResourceLocation location = mc.func_110434_K().func_110578_a("obvino_sign", texture);
        return new Texture(location, texture);
    }

    @Override
    public void updateTexture(final Object handle, final int width, final int height, final int[] pixels) {
        final DynamicTexture texture = ((Texture) handle).texture;
        // Reuses the existing texture, so width and height must match those given to
        // createTexture.
        System.arraycopy(pixels, 0, texture.func_110565_c(), 0, width * height);
        texture.func_110564_a();
    }

    @Override
    public void releaseTexture(final Object handle) {
        mc.func_110434_K().func_147645_c(((Texture) handle).location);
    }

    @Override
    public void openUi() {
        mc.func_147108_a(new UiScreen());
    }

    @Override
    public void closeUi() {
        // Closes only this mod's screen; any other open screen stays.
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
    public void setClipboard(final String text) {
        GuiScreen.func_146275_d(text);
    }

    @Override
    public void selfTestLook(final float pitch) {
        Mc.look(pitch);
    }

    @Override
    public void selfTestUseItem() {
        // Requires a world and player, since selectSign dereferences the player; the sign slot is
        // chosen before the key code is fed in.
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

    /**
     * Pairs the location used for binding and release with the dynamic texture used for pixel
     * updates.
     */
    static final class Texture {
        final ResourceLocation location;
        final DynamicTexture texture;

        Texture(final ResourceLocation location, final DynamicTexture texture) {
            this.location = location;
            this.texture = texture;
        }
    }
}
