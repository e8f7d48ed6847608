// Stand-in of Minecraft's sign side text, from 1.20.1 (1.17.1 to 1.21.8 group): SRG and Mojang members
// side by side; four lines, empty unless given.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;

public class SignText {

    private final Component[] messages;

    public SignText() {
        this(new Component[] {Component.literal(""), Component.literal(""), Component.literal(""), Component.literal("")});
    }

    public SignText(Component[] messages) {
        this.messages = messages;
    }

    public Component getMessage(int line, boolean filtered) {
        // The filtered flag is ignored here. Minecraft gives the filtered message when it is true.
        return messages[line];
    }

    public Component m_277138_(int line, boolean filtered) {
        return getMessage(line, filtered);
    }
}
