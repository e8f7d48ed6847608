/*
 * Registers one handler instance on both event buses, only on the client and only when
 * Adapter.init succeeds, so a second start registers nothing. Client ticks reach Adapter.tick once
 * per tick, at the END phase, and each last world render calls Adapter.renderWorld.
 */
package obvino.obvino_sign.forge.mc1_9;

import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

/** Loader entry of the Forge 1.9 jar; registers its event handlers on the buses. */
public final class Entry {
    public static void start() {
        if (FMLCommonHandler.instance().getSide() != Side.CLIENT) return; // getSide
        if (!Adapter.init("forge")) return;
        Entry entry = new Entry();
        MinecraftForge.EVENT_BUS_2.register(entry); // EVENT_BUS
        FMLCommonHandler.instance().bus().register(entry); // FML bus
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END) Adapter.tick();
    }

    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent event) {
        Adapter.renderWorld();
    }
}
