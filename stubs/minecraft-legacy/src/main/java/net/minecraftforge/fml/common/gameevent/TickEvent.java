// Stand-in of FML's tick events (Forge 1.8 to 1.12.2; legacy group).
package net.minecraftforge.fml.common.gameevent;

public class TickEvent {
    public Phase phase;

    public static class ClientTickEvent extends TickEvent {
    }

    public enum Phase {
        END
    }
}
