package obvino.obvino_sign.forge.mc26_2;

import net.minecraft.client.Minecraft;

/** Self-test server join; not supported on this version. */
final class Join {
    private Join() {}

    /**
     * Always returns false; the host and port are ignored.
     */
    static boolean start(final Minecraft mc, final String host, final int port) {
        return false;
    }
}
