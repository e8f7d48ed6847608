// Stand-in of the HUD part of Minecraft's Gui (26.2 and later form of the 1.21.10 to 26.3 group).
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;

public class Hud {
    private final ChatComponent chat;

    public Hud(ChatComponent chat) {
        this.chat = chat;
    }

    public ChatComponent getChat() {
        return chat;
    }
}
