// Stand-in of FML's FMLCommonHandler (Forge 1.8 to 1.12.2; legacy group): the side, which the host
// example sets as FML does, and the FML event bus.
package net.minecraftforge.fml.common;

import net.minecraftforge.fml.common.eventhandler.EventBus;
import net.minecraftforge.fml.relauncher.Side;

public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();

    private final EventBus bus = new EventBus();
    private volatile Side side;

    public static FMLCommonHandler instance() {
        return INSTANCE;
    }

    /** The running side; null until set. */
    public Side getSide() {
        return side;
    }

    public void setSide(Side side) {
        this.side = side;
    }

    /** The bus of the tick events. */
    public EventBus bus() {
        return bus;
    }
}
