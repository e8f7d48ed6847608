// Stand-in of Minecraft's Screen (1.21.10 to 26.3 group): both render forms and the input hooks side by side.
package net.minecraft.client.gui.screens;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Screen {
    protected Minecraft minecraft;

    /**
     * The title is dropped here, while the game's screen keeps it for getTitle.
     */
    protected Screen(Component title) {
    }

    /** Called by Minecraft.setScreen when the screen opens. */
    public final void init(Minecraft minecraft) {
        this.minecraft = minecraft;
        init();
    }

    protected void init() {
    }

    public void removed() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    /** The 1.21.10 and 1.21.11 frame. */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** The 26.1 and later frame. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        return false;
    }

    /**
     * This returns false for every key here, while the game's screen closes on Escape and moves
     * focus on Tab.
     */
    public boolean keyPressed(KeyEvent event) {
        return false;
    }

    public boolean charTyped(CharacterEvent event) {
        return false;
    }

    public void onFilesDrop(List<Path> paths) {
    }
}
