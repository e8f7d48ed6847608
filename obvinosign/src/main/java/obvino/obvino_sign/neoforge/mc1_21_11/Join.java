package obvino.obvino_sign.neoforge.mc1_21_11;

import net.minecraft.client.Minecraft;

/** Joining a server is not supported here. */
final class Join {

    private Join() {}

    /**
     * Always fails, so selfTestJoin reports false on this version.
     */
    static boolean start(Minecraft mc, String host, int port) {
        return false;
    }
}
