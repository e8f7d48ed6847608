package obvino.obvino_sign.forge.mc1_12_1;

import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

/** Only hands over to {@link Adapter}, which owns all the bridging logic. */
public final class Entry {

    /** Initializes the adapter on the client and subscribes to tick and render events. */
    public static void start() {
        // Only the client initializes; other sides return before init.
        if (FMLCommonHandler.instance().getSide() != Side.CLIENT) {
            return;
        }
        // False means the core is already initialized, so no second set of handlers is registered.
        if (!Adapter.init("forge")) {
            return;
        }
        Entry entry = new Entry();
        // The same instance is registered on both buses.
        MinecraftForge.EVENT_BUS_2.register(entry);
        FMLCommonHandler.instance().bus().register(entry);
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the adapter ticks once per client tick instead of
        // twice.
        if (event.phase == TickEvent.Phase.END) {
            Adapter.tick();
        }
    }

    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent event) {
        Adapter.renderWorld();
    }
}
