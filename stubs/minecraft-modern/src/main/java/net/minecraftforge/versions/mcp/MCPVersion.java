// Stand-in of Forge's MCPVersion, the version probe boot's ForgeMod reads (1.17.1 to 1.21.8 group).
package net.minecraftforge.versions.mcp;

import net.minecraft.SharedConstants;

public final class MCPVersion {

    private MCPVersion() {
    }

    /** The running game's version, as its host set it in SharedConstants. */
    public static String getMCVersion() {
        return SharedConstants.getCurrentVersion().getName();
    }
}
