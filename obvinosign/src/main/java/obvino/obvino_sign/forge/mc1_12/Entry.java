/*
 * Starts the client side of the mod: start initializes Adapter once and registers one Entry
 * instance on both event buses, whose handlers forward the end of each client tick and each world
 * render to Adapter.
 */
package obvino.obvino_sign.forge.mc1_12;

import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

/** Forge entry point: registers the client tick and world render handlers. */
public final class Entry {
    public static void start() {
        if (FMLCommonHandler.instance().getSide() != Side.CLIENT) {
            return;
        }
        // A false result means initialization already happened, so the handlers are not registered
        // a second time.
        if (!Adapter.init("forge")) {
            return; // already initialized
        }
        final Entry entry = new Entry();
        MinecraftForge.EVENT_BUS_2.register(entry);
        FMLCommonHandler.instance().bus().register(entry);
    }

    @SubscribeEvent
    public void onClientTick(final TickEvent.ClientTickEvent event) {
        // Only the END phase is forwarded, so Adapter.tick runs once per client tick rather than
        // twice.
        if (event.phase == TickEvent.Phase.END) {
            Adapter.tick();
        }
    }

    @SubscribeEvent
    public void onRenderWorldLast(final RenderWorldLastEvent event) {
        Adapter.renderWorld();
    }
}
