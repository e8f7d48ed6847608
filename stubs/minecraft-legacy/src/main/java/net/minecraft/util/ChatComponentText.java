// Stand-in of Minecraft's plain chat text ChatComponentText (1.7.10 to 1.8.9; legacy group).
package net.minecraft.util;

public class ChatComponentText implements IChatComponent {
    private final String text;

    public ChatComponentText(String text) {
        this.text = text;
    }

    @Override
    public String func_150260_c() {
        return text;
    }
}
