// Stand-in of Minecraft's sign block entity (1.17.1 to 1.21.8 group): SRG and Mojang members side by
// side.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;

public class SignBlockEntity extends BlockEntity {

    // Up to 1.19.4: a line of the one side.
    public Component m_155706_(int line, boolean filtered) {
        return null;
    }

    public SignText getFrontText() {
        return null;
    }

    public SignText m_277142_() {
        return getFrontText();
    }

    public SignText getBackText() {
        return null;
    }

    public SignText m_277159_() {
        return getBackText();
    }
}
