package obvino.obvino_sign.neoforge.mc26_1_1;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/** Vanilla-board hiding; does nothing on this version. */
final class SignBoards {
    /**
     * Both methods do nothing here, but callers still invoke them on every tick and extract.
     */
    private SignBoards() {}

    static void install(Minecraft mc) {
    }

    static void track(SignBlockEntity sign, boolean managed) {
    }
}
