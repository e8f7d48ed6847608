/*
 * Draws, during a world render pass, every sign that SignDraw.find has an image for and that lies
 * within that image's view distance. The lightmap and ShaderHooks.begin are set up lazily at the
 * first sign actually drawn. They are torn down in reverse order at the end, so a pass with no
 * drawable sign changes no state.
 */
package obvino.obvino_sign.forge.mc1_11;

import java.util.List;

import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.tileentity.TileEntitySign;

public final class WorldPass {

    private WorldPass() {
    }

    public static void render() {
        if (!Mc.inWorld()) {
            return;
        }
        List<?> tileEntities = Mc.tileEntities();
        boolean lightmapOn = false;
        boolean shadersOn = false;
        for (int i = 0; i < tileEntities.size(); i++) {
            Object entity = tileEntities.get(i);
            if (!(entity instanceof TileEntitySign)) {
                continue;
            }
            TileEntitySign sign = (TileEntitySign) entity;
            SignImage image = SignDraw.find(sign);
            if (image == null) {
                continue;
            }
            double dx = Mc.x(sign) - TileEntityRendererDispatcher.field_147554_b;
            double dy = Mc.y(sign) - TileEntityRendererDispatcher.field_147555_c;
            double dz = Mc.z(sign) - TileEntityRendererDispatcher.field_147552_d;
            double viewDistance = image.viewDistance();
            // Squared distances avoid a square root. Offsets 3, 4 and 0 give 25, which passes a
            // view distance of 5 because 25 is not greater than 25.
            if (dx * dx + dy * dy + dz * dz > viewDistance * viewDistance) {
                continue;
            }
            if (!lightmapOn) {
                Mc.enableLightmap();
                lightmapOn = true;
                shadersOn = ShaderHooks.begin();
            }
            Mc.applyLight(sign);
            SignDraw.draw(image, sign, dx, dy, dz);
        }
        if (shadersOn) {
            ShaderHooks.end();
        }
        if (lightmapOn) {
            Mc.disableLightmap();
        }
    }
}
