// Stand-in of Minecraft's sign text (1.21.10 to 26.3 group): four lines.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;

public final class SignText {
    private final Component[] messages;

    public SignText() {
        this(new Component[] {Component.literal(""), Component.literal(""), Component.literal(""), Component.literal("")});
    }

    public SignText(Component[] messages) {
        this.messages = messages.clone();
    }

    public Component getMessage(int line, boolean filtered) {
        // The filtered flag is ignored here; Minecraft then gives the filtered line.
        return messages[line];
    }

    public Component[] getMessages(boolean filtered) {
        return messages.clone();
    }
}
