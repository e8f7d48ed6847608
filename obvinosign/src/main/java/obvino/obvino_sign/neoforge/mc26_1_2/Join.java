package obvino.obvino_sign.neoforge.mc26_1_2;

import net.minecraft.client.Minecraft;

/**
 * Starting a multiplayer connection from the menu, not supported on this
 * version. No join is attempted.
 */
final class Join {

    private Join() {
    }

    /**
     * @return whether a join was attempted (always {@code false} here)
     */
    static boolean start(Minecraft mc, String host, int port) {
        // Always false. The host and port are ignored.
        return false;
    }
}
