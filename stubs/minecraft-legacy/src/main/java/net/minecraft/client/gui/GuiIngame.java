// Stand-in of Minecraft's in-game HUD GuiIngame (legacy group, Minecraft 1.7.10 to 1.16.5): its chat.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.entity.RenderItem;

public class GuiIngame {
    /** The HUD's item renderer (1.7.10). */
    protected static final RenderItem field_73841_b = new RenderItem();

    private final GuiNewChat chat = new GuiNewChat();

    public GuiNewChat func_146158_b() {
        return chat;
    }
}
