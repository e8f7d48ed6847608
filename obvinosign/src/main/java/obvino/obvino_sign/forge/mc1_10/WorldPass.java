/*
 * Walks the world's tile entity list on each call, keeps signs for which SignDraw.find returns an
 * image, and draws them itself; SignRenderer skips those same signs in the normal tile pass unless
 * Mc.isSpectator is true. Positions are made relative to TileEntityRendererDispatcher's static
 * offsets and culled by each image's viewDistance before SignDraw.draw.
 */
package obvino.obvino_sign.forge.mc1_10;

import java.util.List;

import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.tileentity.TileEntitySign;

public final class WorldPass {
    private WorldPass() {
    }

    // Draws all image signs in view distance; the lightmap and shader hooks are
    // enabled once, on the first sign drawn, and restored at the end.
    public static void render() {
        if (!Mc.inWorld()) {
            return;
        }
        final List<?> tileEntities = Mc.tileEntities();
        boolean lit = false;
        boolean shaderActive = false;
        for (int i = 0; i < tileEntities.size(); i++) {
            final Object object = tileEntities.get(i);
            if (!(object instanceof TileEntitySign)) {
                continue;
            }
            final TileEntitySign sign = (TileEntitySign) object;
            final SignImage image = SignDraw.find(sign);
            if (image == null) {
                continue;
            }
            final double x = Mc.x(sign) - TileEntityRendererDispatcher.field_147554_b;
            final double y = Mc.y(sign) - TileEntityRendererDispatcher.field_147555_c;
            final double z = Mc.z(sign) - TileEntityRendererDispatcher.field_147552_d;
            final double viewDistance = image.viewDistance();
            // Comparing squared values avoids a square root. An offset of (3, 4, 0) is 25 away
            // squared, so it is drawn when viewDistance is 5 and skipped when it is 4.9.
            if (x * x + y * y + z * z > viewDistance * viewDistance) {
                continue;
            }
            if (!lit) {
                Mc.enableLightmap();
                lit = true;
                // ShaderHooks.end later runs only if this call reported the hooks active.
                shaderActive = ShaderHooks.begin();
            }
            Mc.applyLight(sign);
            SignDraw.draw(image, sign, x, y, z);
        }
        // Teardown runs in the reverse order of setup: shader hooks first, then the lightmap.
        if (shaderActive) {
            ShaderHooks.end();
        }
        if (lit) {
            Mc.disableLightmap();
        }
    }
}
