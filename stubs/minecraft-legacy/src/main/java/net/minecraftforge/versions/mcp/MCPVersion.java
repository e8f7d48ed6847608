// Stand-in of Forge's MCPVersion (1.14.4 to 1.16.5; legacy group), the version probe boot's ForgeMod
// reads first: it answers the version the host example set in SharedConstants, null where it set none.
package net.minecraftforge.versions.mcp;

import com.mojang.bridge.game.GameVersion;

import net.minecraft.util.SharedConstants;

public final class MCPVersion {

    private MCPVersion() {
    }

    public static String getMCVersion() {
        GameVersion version = SharedConstants.func_215069_a();
        return version == null ? null : version.getName();
    }
}
