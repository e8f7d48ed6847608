package obvino.obvino_sign.neoforge.mc1_21_11;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/**
 * No sign board tracking on this version; both members do nothing.
 */
final class SignBoards {

    private SignBoards() {}

    /**
     * Kept so the adapter can call it every tick on any version.
     */
    static void install(Minecraft mc) {}

    static void track(SignBlockEntity sign, boolean hide) {}
}
