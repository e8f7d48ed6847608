/*
 * Implements the core Platform interface by forwarding each call to the client held in mc, to the
 * static Mc helper or to GuiScreen's clipboard calls. Textures reach core code as opaque Texture
 * handles. updateTexture and releaseTexture cast the handle back, so they must get one made by
 * createTexture. SignDraw and UiScreen read the handle's location to bind the texture. mc is read
 * once, when the instance is built.
 */
package obvino.obvino_sign.forge.mc1_7_10;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.realms.RealmsSharedConstants;

final class PlatformImpl implements Platform {

    /**
     * Opaque texture handle. It pairs the location the draw code binds with the DynamicTexture
     * whose pixel array updateTexture rewrites in place.
     */
    static final class Texture {
        final net.minecraft.util.ResourceLocation location;
        final net.minecraft.client.renderer.texture.DynamicTexture texture;

        Texture(net.minecraft.util.ResourceLocation location,
                net.minecraft.client.renderer.texture.DynamicTexture texture) {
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
        // While mc.field_71456_v is null the message is dropped, not queued.
        if (mc.field_71456_v != null) Mc.chat(message);
    }

    @Override
    public boolean isInWorld() {
        return Mc.inWorld();
    }

    @Override
    public int maxSignLineLength() {
        return 15;
    }

    @Override
    public Object createTexture(int width, int height, int[] argb) {
        DynamicTexture texture = new DynamicTexture(width, height);
        // Copies exactly width * height ARGB ints, so argb must hold at least that many or
        // arraycopy throws; for example, a 64x32 image copies 2048 ints.
        System.arraycopy(argb, 0, texture.func_110565_c(), 0, width * height);
        texture.func_110564_a();
        // The location returned here is kept in the handle: SignDraw and UiScreen bind it, and
        // releaseTexture passes it back to the texture manager.
        return new Texture(mc.func_110434_K().func_110578_a("obvino_sign", texture), texture);
    }

    @Override
    public void updateTexture(Object handle, int width, int height, int[] argb) {
        // The existing pixel array is reused, so width and height must match the values given to
        // createTexture for this handle.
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
        // Only a UiScreen is closed, so any other screen that replaced it stays open.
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
        // Does nothing outside a world, so no sign is selected and no key press is recorded.
        if (!Mc.inWorld()) return;
        Mc.selectSign();
        // use キーを 1 回押したことにする
        KeyBinding.func_74507_a(mc.field_71474_y_2.field_74313_G.func_151463_i());
    }

    @Override
    public void quit() {
        mc.func_71400_g();
    }
}
