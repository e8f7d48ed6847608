/*
 * Startup hook for the client side. On a client it initializes Adapter, and only when that first
 * init succeeds it registers one Entry instance on both event buses. Client ticks and end-of-world
 * rendering then reach Adapter.
 */
package obvino.obvino_sign.forge.mc1_11_2;

import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

public final class Entry {

    public static void start() {
        if (FMLCommonHandler.instance().getSide() != Side.CLIENT) {
            return;
        }
        if (!Adapter.init("forge")) {
            return;
        }
        Entry entry = new Entry();
        MinecraftForge.EVENT_BUS_2.register(entry);
        FMLCommonHandler.instance().bus().register(entry);
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Filtering to the END phase makes Adapter.tick run once per tick rather than twice.
        if (event.phase == TickEvent.Phase.END) {
            Adapter.tick();
        }
    }

    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent event) {
        Adapter.renderWorld();
    }
}
