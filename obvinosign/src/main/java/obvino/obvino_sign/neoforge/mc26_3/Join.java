package obvino.obvino_sign.neoforge.mc26_3;

import net.minecraft.client.Minecraft;

final class Join {
    private Join() {
    }

    /** Joining a server directly is not supported on this version. */
    static boolean start(Minecraft mc, String host, int port) {
        // Always false here, so selfTestJoin reports failure on this version.
        return false;
    }
}
