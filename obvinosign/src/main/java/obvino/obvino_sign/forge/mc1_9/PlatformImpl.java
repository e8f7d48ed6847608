/*
 * Implements the core Platform interface by mapping each request from shared code onto calls on
 * the game client: version and language queries, task scheduling, chat messages, the clipboard,
 * opening and closing the screen, and test input. createTexture copies an ARGB pixel array into a
 * DynamicTexture and returns a Texture pair as an opaque handle. updateTexture and releaseTexture
 * cast that handle back, and so do SignDraw and UiScreen when they bind its location. A handle
 * passed to these methods must therefore be one that createTexture made.
 */
package obvino.obvino_sign.forge.mc1_9;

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
    PlatformImpl(String loaderName) { this.loaderName = loaderName; }

    /**
     * Handle returned by createTexture: location is what the drawing code binds, and texture is
     * the pixel buffer that updateTexture rewrites.
     */
    static final class Texture {
        final ResourceLocation location;
        final DynamicTexture texture;
        Texture(ResourceLocation location, DynamicTexture texture) { this.location = location; this.texture = texture; }
    }

    @Override public String minecraftVersion() { return RealmsSharedConstants.VERSION_STRING; }
    @Override public String loaderName() { return loaderName; }
    @Override public File gameDirectory() { return Mc.gameDirectory(); }
    @Override public String languageCode() { return mc.field_71474_y_2.field_74363_ab; }
    @Override public void execute(Runnable task) { Mc.execute(task); }
    @Override public void showMessage(String message) {
        // Messages are dropped rather than passed on while mc.field_71456_v is null.
        if (mc.field_71456_v != null) {
            Mc.chat(message);
        }
    }

    @Override public boolean isInWorld() { return Mc.inWorld(); }
    @Override public int maxSignLineLength() { return 80; }

    @Override public Object createTexture(int width, int height, int[] argb) {
        DynamicTexture texture = new DynamicTexture(width, height);
        // Copies exactly width * height pixels from the start of argb, so a shorter array makes
        // arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(argb, 0, texture.func_110565_c(), 0, width * height);
        texture.func_110564_a();
        return new Texture(mc.func_110434_K().func_110578_a("obvino_sign", texture), texture);
    }

    @Override public void updateTexture(Object handle, int width, int height, int[] argb) {
        // Rewrites the buffer of the existing handle in place, so width * height must not exceed
        // the size given to createTexture; a handle of another type throws ClassCastException.
        DynamicTexture texture = ((Texture) handle).texture;
        System.arraycopy(argb, 0, texture.func_110565_c(), 0, width * height);
        texture.func_110564_a();
    }

    @Override public void releaseTexture(Object handle) {
        // Only the stored location is passed on; the DynamicTexture in the handle is not touched
        // here.
        mc.func_110434_K().func_147645_c(((Texture) handle).location);
    }

    @Override public void openUi() { mc.func_147108_a(new UiScreen()); }
    @Override public void closeUi() {
        // Acts only when mc.field_71462_r holds a UiScreen, so any other object there is left as
        // it is.
        if (mc.field_71462_r instanceof UiScreen) {
            mc.func_147108_a(null);
        }
    }

    @Override public boolean supportsFileDrop() { return false; }

    @Override public String getClipboard() { return GuiScreen.func_146277_j(); }
    @Override public void setClipboard(String text) { GuiScreen.func_146275_d(text); }

    @Override public void selfTestLook(float pitch) { Mc.look(pitch); }
    @Override public void selfTestUseItem() {
        // Outside a world this returns before any key binding is touched.
        if (!Mc.inWorld()) {
            return;
        }
        Mc.selectSign();
        KeyBinding.func_74507_a(mc.field_71474_y_2.field_74313_G.func_151463_i());
    }

    @Override public void quit() { mc.func_71400_g(); }
}
