package obvino.obvino_sign.neoforge.mc26_1_1;

import net.minecraft.client.Minecraft;

/**
 * Direct-join to a server by host and port. Not supported on this build, so it
 * always declines.
 */
final class Join {
    private Join() {}

    static boolean start(Minecraft mc, String host, int port) {
        // Always false, so selfTestJoin reports that no join was started.
        return false;
    }
}
