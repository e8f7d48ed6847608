/*
 * Implements the core Platform interface by forwarding to the Minecraft client instance captured
 * at construction, so it must be built once that instance exists. Texture handles passed back as
 * Object are the Tex values from createTexture and are cast back for update and release. The UI is
 * a UiScreen set as the current screen, and the self-test hooks act only when a player exists.
 */
package obvino.obvino_sign.forge.mc1_16_5;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;

/** Platform operations for Minecraft 1.16. */
final class PlatformImpl implements Platform {
    private final Minecraft mc = Minecraft.func_71410_x();
    private final String loaderName;

    PlatformImpl(String loaderName) {
        this.loaderName = loaderName;
    }

    @Override
    public String minecraftVersion() {
        return Mc.version();
    }

    @Override
    public String loaderName() {
        return loaderName;
    }

    @Override
    public File gameDirectory() {
        return mc.field_71412_D;
    }

    @Override
    public String languageCode() {
        return mc.field_71474_y.field_74363_ab;
    }

    @Override
    public void execute(Runnable task) {
        mc.execute(task);
    }

    @Override
    public void showMessage(String message) {
        Mc.chat(mc, message);
    }

    @Override
    public boolean isInWorld() {
        // True only when both the world and player fields are set.
        return mc.field_71441_e_2 != null && mc.field_71439_g_3 != null;
    }

    @Override
    public int maxSignLineLength() {
        // A fixed limit of 80 characters, not read from the game.
        return 80;
    }

    @Override
    public Object createTexture(int width, int height, int[] argb) {
        return Tex.create(mc, width, height, argb);
    }

    @Override
    public void updateTexture(Object handle, int width, int height, int[] argb) {
        ((Tex) handle).update(width, height, argb);
    }

    @Override
    public void releaseTexture(Object handle) {
        ((Tex) handle).release(mc);
    }

    @Override
    public void openUi() {
        Mc.setScreen(mc, new UiScreen());
    }

    @Override
    public void closeUi() {
        // Closes only a UiScreen; any other current screen stays open.
        if (Mc.screen(mc) instanceof UiScreen) Mc.setScreen(mc, null);
    }

    @Override
    public boolean supportsFileDrop() {
        return true;
    }

    @Override
    public String getClipboard() {
        return mc.field_195559_v.func_197965_a();
    }

    @Override
    public void setClipboard(String text) {
        mc.field_195559_v.func_197960_a(text);
    }

    @Override
    public void selfTestLook(float pitch) {
        if (mc.field_71439_g_3 != null) Mc.look(mc, pitch);
    }

    @Override
    public void selfTestUseItem() {
        if (mc.field_71439_g_3 == null) return;
        Mc.selectSign(mc);
        // simulate one press of the use-item key
        KeyBinding.func_197981_a(mc.field_71474_y.field_74313_G.func_197977_i());
    }

    @Override
    public boolean selfTestJoin(String host, int port) {
        return Join.start(mc, host, port);
    }

    @Override
    public void quit() {
        mc.func_71400_g();
    }
}
