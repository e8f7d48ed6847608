/*
 * Hooks the mod into Forge on the client. start() leaves at once off the client side, then
 * registers one Entry on both event buses only when Adapter.init reports true; init returns false
 * once core is already initialized, so a repeated start() adds no duplicate listeners. The tick
 * and render handlers only forward into Adapter.
 */
package obvino.obvino_sign.forge.mc1_8_9;

import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

/** Registers the client side event listeners. */
public final class Entry {

    /** Starts the mod once, on the client side only. */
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
        // Only the END phase is forwarded, so Adapter.tick runs once per client tick rather than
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
