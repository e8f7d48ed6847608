/*
 * Implements the Platform interface for this game version: it answers the core's questions about
 * version, loader name, language and clipboard, and carries out its requests to run tasks, show
 * messages, open and close UiScreen, and drive self-test input. Textures are handed out as opaque
 * Texture handles. Each handle pairs the ResourceLocation returned at registration with the
 * DynamicTexture whose pixel array updates rewrite. Callers must pass the same handle back to
 * updateTexture and releaseTexture, which cast it to Texture.
 */
package obvino.obvino_sign.forge.mc1_8_8;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.realms.RealmsSharedConstants;
import net.minecraft.util.ResourceLocation;

final class PlatformImpl implements Platform {
    /** 登録先の位置と、その中身の動的テクスチャの組。 */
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
        // The message is passed on only when mc.field_71456_v is non-null; otherwise it is dropped
        // without any error.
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
        return 80;
    }

    @Override
    public Object createTexture(int width, int height, int[] argb) {
        DynamicTexture texture = new DynamicTexture(width, height);
        // Copies width*height ARGB ints, so argb must hold at least that many; e.g. a 16x8 texture
        // copies 128 ints. func_110564_a is called only after the pixel array is filled.
        System.arraycopy(argb, 0, texture.func_110565_c(), 0, width * height);
        texture.func_110564_a();
        return new Texture(mc.func_110434_K().func_110578_a("obvino_sign", texture), texture);
    }

    @Override
    public void updateTexture(Object handle, int width, int height, int[] argb) {
        DynamicTexture texture = ((Texture) handle).texture;
        // The sizes are not checked against the handle's texture, and arraycopy throws
        // IndexOutOfBoundsException if width*height exceeds either array, so they must not be
        // larger than the size given to createTexture.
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
        // The screen is cleared only when the current one is a UiScreen, so any other screen
        // opened in the meantime is left alone.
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
        // Outside a world the call does nothing: no sign is selected and no key is pressed.
        if (!Mc.inWorld())
            return;
        Mc.selectSign();
        KeyBinding.func_74507_a(mc.field_71474_y_2.field_74313_G.func_151463_i());
    }

    @Override
    public void quit() {
        mc.func_71400_g();
    }
}
