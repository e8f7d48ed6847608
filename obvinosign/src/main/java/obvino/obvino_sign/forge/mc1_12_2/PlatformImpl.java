/*
 * Implements the core's Platform for this client by forwarding each call to the client, mostly
 * through the Mc helpers. Textures reach the core as opaque Texture handles; the core passes them
 * back to updateTexture and releaseTexture, and SignDraw casts each batch's texture to this type
 * to bind its location. The loader name is fixed at construction from the value Adapter.init
 * receives.
 */
package obvino.obvino_sign.forge.mc1_12_2;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.realms.RealmsSharedConstants;
import net.minecraft.util.ResourceLocation;

/**
 * The 1.12.2 {@link Platform}.
 *
 * <p>{@link #supportsFileDrop()} is {@code false} on this version.
 */
final class PlatformImpl implements Platform {

    /** A dynamic texture and the location it is registered under. */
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

    /**
     * A message that arrives while that field is null is dropped, not queued.
     */
    @Override
    public void showMessage(String message) {
        // the in-game GUI may not exist yet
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
        // Copies width × height ARGB ints into the new texture's data array before uploading; e.g.
        // a 16 × 8 image copies 128 ints, and argb must hold at least that many or arraycopy
        // throws.
        DynamicTexture texture = new DynamicTexture(width, height);
        System.arraycopy(argb, 0, texture.func_110565_c(), 0, width * height);
        texture.func_110564_a();
        return new Texture(mc.func_110434_K().func_110578_a("obvino_sign", texture), texture);
    }

    @Override
    public void updateTexture(Object handle, int width, int height, int[] argb) {
        // handle must be a Texture from createTexture, and width × height must fit the size it was
        // created with, since the copy targets that texture's fixed data array.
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
        // Only this mod's own screen is closed; any other open screen, such as the sign editor,
        // stays.
        if (mc.field_71462_r instanceof UiScreen) {
            mc.func_147108_a((GuiScreen) null);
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

    /** Sets the player's camera pitch directly. */
    @Override
    public void selfTestLook(float pitch) {
        Mc.look(pitch);
    }

    /**
     * Selects a sign in the hotbar, if there is one, and presses the use-item key once.
     */
    @Override
    public void selfTestUseItem() {
        // Checked first because Mc.selectSign dereferences one of the fields inWorld tests without
        // a null check.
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
