/*
 * Forge entry point: start runs on the client side only, sets up Adapter once and registers one
 * Entry instance on two event buses, whose handlers forward end-of-tick and world-render events to
 * Adapter.
 */
package obvino.obvino_sign.forge.mc1_10;

import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

/**
 * Forge の入口。ロジックは core の MarumaSign 1個を駆動するだけ。
 */
public final class Entry {

    /** クライアントでだけ初期化し、自身を Forge バス2本へ登録 */
    public static void start() {
        if (FMLCommonHandler.instance().getSide() != Side.CLIENT) {
            return;
        }
        // A false result means setup already happened, so the handlers are registered at most
        // once.
        if (!Adapter.init("forge")) {
            return;
        }
        Entry entry = new Entry();
        MinecraftForge.EVENT_BUS_2.register(entry);
        FMLCommonHandler.instance().bus().register(entry);
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Client ticks fire in START and END phases; only END drives Adapter, so it runs once per
        // tick.
        if (event.phase == TickEvent.Phase.END) {
            Adapter.tick();
        }
    }

    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent event) {
        Adapter.renderWorld();
    }
}
