// Stand-in of Minecraft's client world (1.17.1 to 1.21.8 group).
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
