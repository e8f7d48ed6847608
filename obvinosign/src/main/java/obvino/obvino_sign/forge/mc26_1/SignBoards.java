/*
 * Sign tracking and hiding hooks whose install and track methods have empty bodies, so calling
 * them has no effect.
 */
package obvino.obvino_sign.forge.mc26_1;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/** 看板の追跡・隠蔽。この版では何もしない。 */
final class SignBoards {
    private SignBoards() {
    }

    static void install(Minecraft mc) {
    }

    static void track(SignBlockEntity sign, boolean hide) {
    }
}
