package obvino.obvino_sign.neoforge.mc26_2;

import net.minecraft.client.Minecraft;

/**
 * セルフテスト用のサーバー参加。
 *
 * <p>このバージョンでは未対応のため常に false を返す。
 */
final class Join {

    private Join() {
    }

    /** 参加を開始できたら true。 */
    static boolean start(Minecraft mc, String host, int port) {
        // Always false, so selfTestJoin never joins a server. The host and port are ignored.
        return false;
    }
}
