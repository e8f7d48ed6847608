/*
 * Acts as the Forge entry point. start returns on the server side, or when Adapter.init reports
 * the core already set up. Otherwise it registers one Entry instance on both the Forge bus and the
 * FML bus, so these handlers forward client ticks and world rendering to Adapter.
 */
package obvino.obvino_sign.forge.mc1_11;

import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

/**
 * Forge 1.11 の mod entry.
 * クライアント Tick とワールド描画のイベントを購読する.
 */
public final class Entry {
    public static void start() {
        if (FMLCommonHandler.instance().getSide() != Side.CLIENT) return;
        if (!Adapter.init("forge")) return;
        Entry entry = new Entry();
        MinecraftForge.EVENT_BUS_2.register(entry);
        FMLCommonHandler.instance().bus().register(entry);
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is forwarded, so Adapter.tick runs once per client tick, after that
        // tick's game update.
        if (event.phase == TickEvent.Phase.END) Adapter.tick();
    }

    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent event) {
        Adapter.renderWorld();
    }
}
