package obvino.obvino_sign.neoforge.mc26_1;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/** Sign board tracking does nothing on this version. */
final class SignBoards {

    private SignBoards() {}

    /**
     * Both are no-ops, so callers can invoke them unconditionally.
     */
    static void install(Minecraft mc) {}

    static void track(SignBlockEntity sign, boolean hide) {}
}
