/*
 * Both hooks are empty, so calls from the tick and the sign renderer leave sign display unchanged.
 */
package obvino.obvino_sign.forge.mc26_1_1;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/** 依存Minecraftのバージョンでは表示変更を行わない。 */
final class SignBoards {

    private SignBoards() {}

    static void install(Minecraft mc) {}

    static void track(SignBlockEntity sign, boolean hide) {}
}
