/*
 * Automatic server joining is unsupported here; start always returns false.
 */
package obvino.obvino_sign.forge.mc26_1_1;

import net.minecraft.client.Minecraft;

/** 自動サーバー接続。 */
final class Join {
    private Join() {}

    static boolean start(Minecraft mc, String host, int port) {
        // このバージョンでは非対応。
        return false;
    }
}
