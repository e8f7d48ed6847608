// Stand-in of Minecraft's sign block entity (1.21.10 to 26.3 group): front and back text.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private volatile SignText frontText = new SignText();
    private volatile SignText backText = new SignText();

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.SIGN, pos, state);
    }

    public SignText getFrontText() {
        return frontText;
    }

    public SignText getBackText() {
        return backText;
    }

    public SignText getText(SignTextSlot slot) {
        return slot == SignTextSlot.FRONT ? frontText : backText;
    }

    public void setText(SignText text, boolean front) {
        if (front) {
            // This only sets the field; Minecraft's setText also marks the sign updated and
            // returns whether the text changed.
            frontText = text;
        } else {
            backText = text;
        }
    }
}
