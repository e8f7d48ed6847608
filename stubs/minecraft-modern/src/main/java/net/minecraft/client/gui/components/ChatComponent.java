// Stand-in of Minecraft's chat window (1.17.1 to 1.21.8 group).
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ChatComponent {

    private final List<Component> messages = new ArrayList<>();

    public void addMessage(Component message) {
        messages.add(message);
    }

    public void m_93785_(Component message) {
        addMessage(message);
    }
}
