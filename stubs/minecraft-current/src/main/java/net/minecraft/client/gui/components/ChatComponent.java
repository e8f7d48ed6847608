// Stand-in of Minecraft's chat (1.21.10 to 26.3 group): each message is printed to standard output.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    public void addMessage(Component message) {
        System.out.println("[Chat] " + message.getString());
    }

    public void addClientSystemMessage(Component message) {
        addMessage(message);
    }
}
