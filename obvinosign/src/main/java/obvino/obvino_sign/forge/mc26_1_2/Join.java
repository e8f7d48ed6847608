/*
 * Self-test server joining is a stub here: start ignores its arguments and always returns false.
 */
package obvino.obvino_sign.forge.mc26_1_2;

import net.minecraft.client.Minecraft;

// selfTest用のサーバー参加。この版では未対応で常に false を返す。
final class Join {
    private Join() {}

    static boolean start(Minecraft mc, String host, int port) {
        return false;
    }
}
