// Stand-in of Forge's MCPVersion (1.21.10 to 26.3 group): answers the version the host set.
package net.minecraftforge.versions.mcp;

import net.minecraft.SharedConstants;

public final class MCPVersion {
    private MCPVersion() {
    }

    public static String getMCVersion() {
        return SharedConstants.getCurrentVersion() == null ? null : SharedConstants.getCurrentVersion().name();
    }
}
