/*
 * Forge entry point: on the client it initializes Adapter once and registers one instance on both
 * event buses, whose handlers drive Adapter's per-tick and world-render work.
 */
package obvino.obvino_sign.forge.mc1_8;

import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

/** The Forge entry point. */
public final class Entry {

    /**
     * Registers the tick and render hooks. Runs on the client side only.
     */
    public static void start() {
        if (FMLCommonHandler.instance().getSide() != Side.CLIENT) {
            return;
        }
        // A false result means already initialized, so handlers are not registered a second time.
        if (!Adapter.init("forge")) {
            return;
        }

        Entry entry = new Entry();
        MinecraftForge.EVENT_BUS_2.register(entry);
        FMLCommonHandler.instance().bus().register(entry);
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Client tick events fire in two phases; filtering to END runs Adapter.tick once per tick.
        if (event.phase == TickEvent.Phase.END) {
            Adapter.tick();
        }
    }

    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent event) {
        Adapter.renderWorld();
    }

}
