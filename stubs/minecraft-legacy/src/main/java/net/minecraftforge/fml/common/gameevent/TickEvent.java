// Stand-in of FML's tick events (Forge 1.8 to 1.12.2; legacy group).
package net.minecraftforge.fml.common.gameevent;

public class TickEvent {
    /**
     * Only the phase here; FML's tick events also carry a type and a side.
     */
    public final Phase phase;

    protected TickEvent(Phase phase) {
        this.phase = phase;
    }

    /** Posted at the start and at the end of each client tick. */
    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) {
            super(phase);
        }
    }

    public enum Phase {
        START, END
    }
}
