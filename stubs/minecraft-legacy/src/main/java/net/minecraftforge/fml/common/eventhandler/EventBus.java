// Stand-in of FML's event bus (Forge 1.8 to 1.12.2; legacy group), the later name of the 1.7.10 bus,
// which it extends: it delivers to the methods that carry this FML's @SubscribeEvent.
package net.minecraftforge.fml.common.eventhandler;

public class EventBus extends cpw.mods.fml.common.eventhandler.EventBus {
    public EventBus() {
        super(SubscribeEvent.class);
    }
}
