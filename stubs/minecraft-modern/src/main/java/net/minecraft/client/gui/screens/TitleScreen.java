// Stand-in of Minecraft's title screen (1.17.1 to 1.21.8 group).
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {

    public TitleScreen() {
        super(Component.literal("Title"));
    }
}
