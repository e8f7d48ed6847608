/*
 * start runs only on the client side and only when Adapter.init returns true. It then puts one
 * Entry on both event buses. Its handlers forward client ticks to Adapter.tick and the last world
 * render to Adapter.renderWorld.
 */
package obvino.obvino_sign.forge.mc1_10_2;

import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

// Client-side entry point; registers the tick and world render handlers.
public final class Entry {
    public static void start() {
        if (FMLCommonHandler.instance().getSide() != Side.CLIENT) {
            return;
        }
        if (!Adapter.init("forge")) {
            return;
        }
        final Entry entry = new Entry();
        MinecraftForge.EVENT_BUS_2.register(entry);
        FMLCommonHandler.instance().bus().register(entry);
    }

    @SubscribeEvent
    public void onClientTick(final TickEvent.ClientTickEvent event) {
        // A client tick event fires for both phases, and filtering on END makes Adapter.tick run
        // once per tick.
        if (event.phase == TickEvent.Phase.END) {
            Adapter.tick();
        }
    }

    @SubscribeEvent
    public void onRenderWorldLast(final RenderWorldLastEvent event) {
        Adapter.renderWorld();
    }
}
