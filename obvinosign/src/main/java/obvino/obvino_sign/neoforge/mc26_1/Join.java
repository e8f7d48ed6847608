package obvino.obvino_sign.neoforge.mc26_1;

import net.minecraft.client.Minecraft;

/** Joining a server is not supported on this version. */
final class Join {

    private Join() {}

    /**
     * Always false: joining is reported as unsupported.
     */
    static boolean start(Minecraft mc, String host, int port) {
        return false;
    }
}
