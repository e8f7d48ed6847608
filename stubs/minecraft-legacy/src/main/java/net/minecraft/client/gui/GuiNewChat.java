// Stand-in of Minecraft's chat GuiNewChat (legacy group, Minecraft 1.7.10 to 1.16.5): both forms print
// each message to stdout for the host example.
package net.minecraft.client.gui;

import net.minecraft.util.IChatComponent;
import net.minecraft.util.text.ITextComponent;

public class GuiNewChat {
    /** Adds a message (1.7.10, 1.8). */
    public void func_146227_a(IChatComponent message) {
        // Prints to stdout instead of adding to the chat.
        System.out.println(message.func_150260_c());
    }

    /** Adds a message (1.9 to 1.16.5): 1.9 to 1.12.2 give its text as func_150260_c, later ones as getString. */
    public void func_146227_a(ITextComponent message) {
        String text = message.getString();
        System.out.println(text != null ? text : message.func_150260_c());
    }
}
