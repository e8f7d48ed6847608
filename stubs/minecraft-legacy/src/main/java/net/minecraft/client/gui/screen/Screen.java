// Stand-in of Minecraft's screen base class Screen (1.14.4 to 1.16.5; legacy group). Screen is the
// later name of GuiScreen, so it extends the stand-in of the earlier name and every version opens its
// screens through the one func_147108_a, which runs the open and close hooks of both forms.
package net.minecraft.client.gui.screen;

import java.nio.file.Path;
import java.util.List;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.util.text.ITextComponent;

public class Screen extends GuiScreen {
    /** The client (1.14.4, 1.15.2). */
    protected Minecraft minecraft;
    /** The client (1.16.1, 1.16.5). */
    protected Minecraft field_230706_i_;

    protected Screen(ITextComponent title) {
    }

    /** Opening: the client in each form's field, then each form's set-up. */
    @Override
    public void func_73866_w_() {
        minecraft = field_146297_k;
        field_230706_i_ = field_146297_k;
        init();
        func_231160_c_();
    }

    /** Closing: each form's hook. */
    @Override
    public void func_146281_b() {
        removed();
        func_231164_f_();
    }

    // ---- 1.14.4 and 1.15.2 ----

    protected void init() {
    }

    public void removed() {
    }

    public boolean isPauseScreen() {
        // False here, where Minecraft's default is true.
        return false;
    }

    public void render(int mouseX, int mouseY, float partialTicks) {
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Always false here; Minecraft's closes the screen on Escape.
        return false;
    }

    public boolean charTyped(char character, int modifiers) {
        return false;
    }

    /** Draws a textured rectangle. */
    public static void blit(int x, int y, float u, float v, int width, int height, int textureWidth,
            int textureHeight) {
    }

    // ---- 1.16.1 and 1.16.5 ----

    /** Set-up when the screen opens. */
    protected void func_231160_c_() {
    }

    /** Called when the screen closes. */
    public void func_231164_f_() {
    }

    /** Whether the game pauses under this screen. */
    public boolean func_231177_au__() {
        // False here, where Minecraft's default is true.
        return false;
    }

    public void func_230430_a_(MatrixStack pose, int mouseX, int mouseY, float partialTicks) {
    }

    /** Mouse pressed. */
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** Mouse released. */
    public boolean func_231048_c_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** Mouse wheel. */
    public boolean func_231043_a_(double mouseX, double mouseY, double amount) {
        return false;
    }

    /** Key pressed. */
    public boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
        // Always false here; Minecraft's closes the screen on Escape.
        return false;
    }

    /** Character typed. */
    public boolean func_231042_a_(char character, int modifiers) {
        return false;
    }

    /** Files dropped on the window. */
    public void func_230476_a_(List<Path> files) {
    }
}
