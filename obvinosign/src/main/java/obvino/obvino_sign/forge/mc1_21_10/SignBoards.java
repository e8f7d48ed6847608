package obvino.obvino_sign.forge.mc1_21_10;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/** Stand-in boards for image signs; nothing is done on this build. */
final class SignBoards {
    /**
     * Both hooks do nothing on this build, yet SignRendererBase still calls them each tick and per
     * sign.
     */
    private SignBoards() {
    }

    /** Called every tick before the sign renderer is installed. */
    static void install(Minecraft mc) {
    }

    /** Called for each sign as it is extracted for rendering. */
    static void track(SignBlockEntity sign, boolean hide) {
    }
}
