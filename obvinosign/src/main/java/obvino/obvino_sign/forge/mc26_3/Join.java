/*
 * Stub for joining a server, which this adapter does not support.
 */
package obvino.obvino_sign.forge.mc26_3;

import net.minecraft.client.Minecraft;

final class Join {

    private Join() {
    }

    // この版ではサーバーへの接続に対応していないので常にfalseを返す
    static boolean start(Minecraft mc, String host, int port) {
        return false;
    }
}
