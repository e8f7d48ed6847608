// Stand-in of Minecraft's sign block entity (1.17.1 to 1.21.8 group): SRG and Mojang members side by
// side.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {

    private final SignText frontText;
    private final SignText backText;

    public SignBlockEntity(BlockPos pos, BlockState blockState, SignText frontText, SignText backText) {
        super(pos, blockState);
        this.frontText = frontText;
        this.backText = backText;
    }

    // Up to 1.19.4: a line of the one side.
    public Component m_155706_(int line, boolean filtered) {
        return frontText.getMessage(line, filtered);
    }

    public SignText getFrontText() {
        return frontText;
    }

    public SignText m_277142_() {
        return frontText;
    }

    public SignText getBackText() {
        return backText;
    }

    public SignText m_277159_() {
        return backText;
    }
}
