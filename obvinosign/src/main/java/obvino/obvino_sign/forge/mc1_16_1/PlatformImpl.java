/*
 * Implements the core's Platform on the Minecraft instance captured at construction, so it must be
 * built after that instance exists. Texture handles cross the interface as Object and are cast
 * back to Tex. update and release therefore accept only handles that createTexture returned. The
 * self-test methods do nothing without a player, except selfTestJoin.
 */
package obvino.obvino_sign.forge.mc1_16_1;

import java.io.File;

import obvino.obvino_sign.core.Platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;

final class PlatformImpl implements Platform {
    private final Minecraft mc = Minecraft.func_71410_x();
    private final String loaderName;

    PlatformImpl(String loaderName) {
        this.loaderName = loaderName;
    }

    public String minecraftVersion() {
        return Mc.version();
    }

    public String loaderName() {
        return loaderName;
    }

    public File gameDirectory() {
        return mc.field_71412_D;
    }

    public String languageCode() {
        return mc.field_71474_y.field_74363_ab;
    }

    public void execute(Runnable task) {
        // Minecraft.execute hands the task to the client thread.
        mc.execute(task);
    }

    public void showMessage(String message) {
        Mc.chat(mc, message);
    }

    public boolean isInWorld() {
        return mc.field_71441_e_2 != null && mc.field_71439_g_3 != null;
    }

    public int maxSignLineLength() {
        // A fixed limit, not read from the game.
        return 80;
    }

    public Object createTexture(int width, int height, int[] argb) {
        return Tex.create(mc, width, height, argb);
    }

    public void updateTexture(Object handle, int width, int height, int[] argb) {
        ((Tex) handle).update(width, height, argb);
    }

    public void releaseTexture(Object handle) {
        ((Tex) handle).release(mc);
    }

    public void openUi() {
        Mc.setScreen(mc, new UiScreen());
    }

    public void closeUi() {
        // Closes only this mod's menu and leaves any other screen open.
        if (Mc.screen(mc) instanceof UiScreen) {
            Mc.setScreen(mc, null);
        }
    }

    public boolean supportsFileDrop() {
        return true;
    }

    public String getClipboard() {
        return mc.field_195559_v.func_197965_a();
    }

    public void setClipboard(String text) {
        mc.field_195559_v.func_197960_a(text);
    }

    public void selfTestLook(float pitch) {
        if (mc.field_71439_g_3 != null) {
            Mc.look(mc, pitch);
        }
    }

    public void selfTestUseItem() {
        if (mc.field_71439_g_3 == null) {
            return;
        }
        // ホットバーの看板を選び、使用キーを押したことにする
        Mc.selectSign(mc);
        KeyBinding.func_197981_a(mc.field_71474_y.field_74313_G.func_197977_i());
    }

    public boolean selfTestJoin(String host, int port) {
        return Join.start(mc, host, port);
    }

    public void quit() {
        mc.func_71400_g();
    }
}
