// Stand-in of Minecraft's screen (1.17.1 to 1.21.8 group): the SRG and Mojang forms its subclasses
// override stand side by side.
package net.minecraft.client.gui.screens;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import com.mojang.blaze3d.vertex.PoseStack;

public class Screen {

    protected Minecraft minecraft;
    protected Minecraft f_96541_;

    /**
     * The title is dropped; the game's screen keeps it for getTitle.
     */
    protected Screen(Component title) {
    }

    /** Called by Minecraft.setScreen when the screen opens; subclasses override one name of init. */
    public final void init(Minecraft minecraft) {
        // No width, height or font is set; the game's init takes the size and sets all three.
        this.minecraft = minecraft;
        this.f_96541_ = minecraft;
        init();
        m_7856_();
    }

    protected void init() {
    }

    protected void m_7856_() {
    }

    public void removed() {
    }

    public void m_7861_() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean m_7043_() {
        return true;
    }

    // 1.17.1 to 1.19.2
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
    }

    // 1.19.3 to 1.19.4
    public void m_86412_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
    }

    // 1.20.1 to 1.20.4 (SRG)
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    // Up to 1.20.1
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    // 1.20.4
    public boolean m_6050_(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    /**
     * Always false; the game's screen closes on Escape and passes other keys to its widgets.
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean charTyped(char codePoint, int modifiers) {
        return false;
    }

    public boolean m_5534_(char codePoint, int modifiers) {
        return false;
    }

    public void onFilesDrop(List<Path> paths) {
    }

    public void m_7400_(List<Path> paths) {
    }
}
