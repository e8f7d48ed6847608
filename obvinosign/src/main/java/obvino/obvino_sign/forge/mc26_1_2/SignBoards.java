/*
 * Hooks for replacing how sign blocks are drawn. Both install and track have empty bodies, so
 * calling them has no effect.
 */
package obvino.obvino_sign.forge.mc26_1_2;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.entity.SignBlockEntity;

// 看板ブロック本体の差し替え。この版では何もしない。
final class SignBoards {

    private SignBoards() {}

    static void install(Minecraft mc) {}

    static void track(SignBlockEntity sign, boolean hide) {}
}
