// Stand-in of Minecraft's sign side text, from 1.20.1 (1.17.1 to 1.21.8 group): SRG and Mojang members
// side by side.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;

public class SignText {

    public Component getMessage(int line, boolean filtered) {
        return null;
    }

    public Component m_277138_(int line, boolean filtered) {
        return getMessage(line, filtered);
    }
}
