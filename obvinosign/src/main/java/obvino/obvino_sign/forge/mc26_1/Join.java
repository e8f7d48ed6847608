/*
 * Server auto-join hook whose start always returns false without using its arguments.
 */
package obvino.obvino_sign.forge.mc26_1;

import net.minecraft.client.Minecraft;

/** 指定サーバへの自動接続。 */
final class Join {
    private Join() {
    }

    /** この版では未対応で常に false を返す。 */
    static boolean start(Minecraft mc, String host, int port) {
        return false;
    }
}
