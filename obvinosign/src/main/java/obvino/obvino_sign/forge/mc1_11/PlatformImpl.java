/*
 * Implements the core's Platform for Minecraft 1.11, mostly by delegating to Mc and to client
 * fields. Each texture is a DynamicTexture registered with the texture manager. It is handed to
 * the core as an opaque Texture handle, and updateTexture, releaseTexture and SignDraw cast it
 * back.
 */
package obvino.obvino_sign.forge.mc1_11;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.realms.RealmsSharedConstants;
import net.minecraft.util.ResourceLocation;

/** Platform の Minecraft 1.11 実装. 動的テクスチャは DynamicTexture で扱う. */
final class PlatformImpl implements Platform {
    private final Minecraft mc = Minecraft.func_71410_x();
    private final String loaderName;

    PlatformImpl(String loaderName) {
        this.loaderName = loaderName;
    }

    /** 登録したテクスチャの位置と本体の組. */
    static final class Texture {
        /**
         * location is what SignDraw binds and releaseTexture unregisters; texture owns the pixel
         * array that updateTexture overwrites.
         */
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
        // The message is dropped silently while the HUD field is null.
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
        // Copies width*height ARGB ints into the texture's pixel array, so argb must hold at least
        // that many. The location returned by the texture manager for the prefix "obvino_sign" is
        // stored with the texture.
        System.arraycopy(argb, 0, texture.func_110565_c(), 0, width * height);
        texture.func_110564_a();
        return new Texture(mc.func_110434_K().func_110578_a("obvino_sign",
                texture), texture);
    }

    @Override
    public void updateTexture(Object handle, int width, int height, int[] argb) {
        DynamicTexture texture = ((Texture) handle).texture;
        // The texture keeps the size it was created with, so width and height must match the
        // createTexture call or the copy overruns its pixel array.
        System.arraycopy(argb, 0, texture.func_110565_c(), 0, width * height);
        texture.func_110564_a();
    }

    @Override
    public void releaseTexture(Object handle) {
        // Only the registered location is used; the handle should not be passed to updateTexture
        // or drawn afterwards.
        mc.func_110434_K().func_147645_c(((Texture) handle).location);
    }

    @Override
    public void openUi() {
        mc.func_147108_a(new UiScreen());
    }

    @Override
    public void closeUi() {
        // Closes the screen only when it is the mod's own UiScreen, leaving any other open screen
        // alone.
        if (mc.field_71462_r instanceof UiScreen) mc.func_147108_a(null);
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
        // Outside a world nothing happens. Otherwise a hotbar sign is selected first, then the key
        // code of one of the game-settings bindings is passed to KeyBinding's static method.
        if (!Mc.inWorld()) return;
        Mc.selectSign();
        KeyBinding.func_74507_a(mc.field_71474_y_2.field_74313_G.func_151463_i());
    }

    @Override
    public void quit() {
        mc.func_71400_g();
    }
}
