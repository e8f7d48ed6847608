// Stand-in of FML's FMLCommonHandler (Forge 1.8 to 1.12.2; legacy group).
package net.minecraftforge.fml.common;

import net.minecraftforge.fml.common.eventhandler.EventBus;
import net.minecraftforge.fml.relauncher.Side;

public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();

    private final EventBus bus = new EventBus();

    public static FMLCommonHandler instance() {
        return INSTANCE;
    }

    /** The running side. */
    public Side getSide() {
        return null;
    }

    /** The bus of the tick events. */
    public EventBus bus() {
        return bus;
    }
}
