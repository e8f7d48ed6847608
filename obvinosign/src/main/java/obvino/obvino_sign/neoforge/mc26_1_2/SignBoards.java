package obvino.obvino_sign.neoforge.mc26_1_2;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/**
 * Sign block tracking hooks; this loader needs no tracking, so both do
 * nothing.
 */
final class SignBoards {

    private SignBoards() {
    }

    /**
     * Both hooks accept their calls and ignore them, including the hide flag.
     */
    static void install(Minecraft mc) {
    }

    static void track(SignBlockEntity sign, boolean hide) {
    }
}
