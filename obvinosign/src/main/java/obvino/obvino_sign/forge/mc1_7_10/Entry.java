package obvino.obvino_sign.forge.mc1_7_10;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;

import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Forge entry for Minecraft 1.7.10.
 */
public final class Entry {
    /** Sets up the client side once and registers the tick and render hooks. */
    public static void start() {
        // Non-client sides register nothing.
        if (FMLCommonHandler.instance().getSide() != Side.CLIENT) {
            return;
        }
        // A false return means setup already ran; returning here keeps the hooks from being
        // registered twice.
        if (!Adapter.init("forge")) {
            return;
        }
        ForgeInstaller.install();
        SignItems.handledByLoader = true;
        Entry mod = new Entry();
        // FMLCommonHandler bus carries the tick events; MinecraftForge bus carries the world render event.
        FMLCommonHandler.instance().bus().register(mod);
        MinecraftForge.EVENT_BUS.register(mod);
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent e) {
        // Only the END phase is handled, so Adapter.tick runs once per client tick.
        if (e.phase == TickEvent.Phase.END) {
            Adapter.tick();
        }
    }

    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent e) {
        Adapter.renderWorld();
    }
}
