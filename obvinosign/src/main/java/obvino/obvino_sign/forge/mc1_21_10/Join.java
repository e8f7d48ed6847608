package obvino.obvino_sign.forge.mc1_21_10;

import net.minecraft.client.Minecraft;

/** Connecting to a server from code, which this module does not support. */
final class Join {
    private Join() {
    }

    /**
     * Would connect to {@code host}:{@code port}.
     *
     * @return always false
     */
    static boolean start(Minecraft mc, String host, int port) {
        // Callers always get false, so no connection is ever attempted.
        return false;
    }
}
