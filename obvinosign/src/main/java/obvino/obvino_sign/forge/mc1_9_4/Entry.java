/*
 * Starts the mod on the client side only. start returns on a server, or when the adapter was
 * already initialized; otherwise it registers one handler instance on both the Forge and FML event
 * buses. The handler advances the adapter once per client tick and forwards the last world render
 * event to it.
 */
package obvino.obvino_sign.forge.mc1_9_4;

import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

/**
 * Forge entry point. On the client, initializes the adapter and registers
 * the tick and world render handlers.
 */
public final class Entry {
    public static void start() {
        if (FMLCommonHandler.instance().getSide() != Side.CLIENT) {
            return;
        }
        if (!Adapter.init("forge")) {
            return;
        }

        final Entry handler = new Entry();
        MinecraftForge.EVENT_BUS_2.register(handler);
        FMLCommonHandler.instance().bus().register(handler);
    }

    @SubscribeEvent
    public void onClientTick(final TickEvent.ClientTickEvent event) {
        // Client ticks fire in a start and an end phase; filtering to END runs Adapter.tick once
        // per tick.
        if (event.phase == TickEvent.Phase.END) {
            Adapter.tick();
        }
    }

    @SubscribeEvent
    public void onRenderWorldLast(final RenderWorldLastEvent event) {
        Adapter.renderWorld();
    }
}
