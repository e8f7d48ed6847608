// Stand-in of Minecraft's server address (1.17.1 to 1.21.8 group): SRG and Mojang members side by side.
package net.minecraft.client.multiplayer.resolver;

public final class ServerAddress {

    private final String host;
    private final int port;

    private ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** Parses "host:port"; without a port, 25565. */
    public static ServerAddress parseString(String address) {
        int colon = address.lastIndexOf(':');
        if (colon < 0) {
            return new ServerAddress(address, 25565);
        }
        // A non-numeric port throws NumberFormatException here, unlike Minecraft, which returns an
        // invalid address instead.
        return new ServerAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
    }

    public static ServerAddress m_171864_(String address) {
        return parseString(address);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
