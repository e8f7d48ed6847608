// Stand-in of Minecraft's in-game HUD (1.17.1 to 1.21.8 group).
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;

public class Gui {

    private final ChatComponent chat = new ChatComponent();

    public ChatComponent getChat() {
        return chat;
    }

    public ChatComponent m_93076_() {
        return getChat();
    }
}
