// Stand-in of Minecraft's chat window (1.17.1 to 1.21.8 group): each message is printed to standard
// output.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class ChatComponent {

    public void addMessage(Component message) {
        // The game keeps messages in chat history rather than printing them.
        System.out.println("[Chat] " + message.getString());
    }

    public void m_93785_(Component message) {
        addMessage(message);
    }
}
