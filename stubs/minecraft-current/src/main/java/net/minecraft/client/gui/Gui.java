// Stand-in of Minecraft's Gui (1.21.10 to 26.3 group): the chat, and the screen of the 26.2 and later form.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public final Hud hud;
    private final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.hud = new Hud(chat);
    }

    public ChatComponent getChat() {
        return chat;
    }

    public Screen screen() {
        return minecraft.screen;
    }

    public void setScreen(Screen screen) {
        minecraft.setScreen(screen);
    }
}
