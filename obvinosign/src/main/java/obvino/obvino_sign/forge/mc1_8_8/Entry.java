package obvino.obvino_sign.forge.mc1_8_8;

import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

/**
 * Forge 1.8.8 glue: initializes the adapter and forwards tick and render events to it.
 */
public final class Entry {

    /**
     * client-side startup: initializes the adapter and registers the event handlers; does nothing
     * if the adapter was already initialized.
     */
    public static void start() {
        // Nothing happens on the server side.
        if (FMLCommonHandler.instance().getSide() != Side.CLIENT) return;
        // init returns false on repeated starts, so handlers are registered only once.
        if (!Adapter.init("forge")) return;
        Entry e = new Entry();
        MinecraftForge.EVENT_BUS_2.register(e);
        // The same instance is registered on both buses.
        FMLCommonHandler.instance().bus().register(e);
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent e) {
        // Client ticks fire in both START and END phases. Handling only END runs Adapter.tick once
        // per tick.
        if (e.phase == TickEvent.Phase.END) Adapter.tick();
    }

    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent e) {
        Adapter.renderWorld();
    }
}
