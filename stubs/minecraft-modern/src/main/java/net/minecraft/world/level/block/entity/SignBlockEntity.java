// Stand-in of Minecraft's sign block entity (1.17.1 to 1.21.8 group): SRG and Mojang members side by
// side; front and back text.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {

    private SignText frontText = new SignText();
    private SignText backText = new SignText();

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.SIGN, pos, state);
    }

    // Up to 1.19.4: a line of the one side.
    public Component m_155706_(int line, boolean filtered) {
        return frontText.getMessage(line, filtered);
    }

    public SignText getFrontText() {
        return frontText;
    }

    public SignText m_277142_() {
        return getFrontText();
    }

    public SignText getBackText() {
        return backText;
    }

    public SignText m_277159_() {
        return getBackText();
    }

    public void setText(SignText text, boolean front) {
        if (front) {
            frontText = text;
        } else {
            backText = text;
        }
    }
}
