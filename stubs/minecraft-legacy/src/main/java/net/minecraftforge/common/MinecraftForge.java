// Stand-in of Forge's MinecraftForge (legacy group): its event bus, the FML 1.7.10 one (EVENT_BUS) and
// the 1.8 to 1.12.2 one (EVENT_BUS_2).
package net.minecraftforge.common;

public class MinecraftForge {
    public static final cpw.mods.fml.common.eventhandler.EventBus EVENT_BUS =
            new cpw.mods.fml.common.eventhandler.EventBus();
    /**
     * Forge names this bus EVENT_BUS too.
     */
    public static final net.minecraftforge.fml.common.eventhandler.EventBus EVENT_BUS_2 =
            new net.minecraftforge.fml.common.eventhandler.EventBus();
}
