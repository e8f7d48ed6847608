package obvino.obvino_sign.forge.mc1_12_2;

import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

/**
 * Forge's entry point. {@link #start} does nothing on a server; on the client it starts the
 * adapter and registers the tick and world-render handlers.
 */
public final class Entry {

    public static void start() {
        // Servers return before anything is initialized or registered.
        if (FMLCommonHandler.instance().getSide() != Side.CLIENT) {
            return;
        }
        // False means the core was already started, so the handlers stay registered only once.
        if (!Adapter.init("forge")) {
            return;
        }
        Entry entry = new Entry();
        MinecraftForge.EVENT_BUS_2.register(entry);
        FMLCommonHandler.instance().bus().register(entry);
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so the adapter ticks once per client tick rather than twice.
        if (event.phase == TickEvent.Phase.END) {
            Adapter.tick();
        }
    }

    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent event) {
        Adapter.renderWorld();
    }
}
