/*
 * Draws each sign with an image from Mc.tileEntities() whose offset from
 * TileEntityRendererDispatcher's static position lies within that image's view distance.
 * Mc.enableLightmap and ShaderHooks.begin are called only on the first sign drawn, and the
 * matching teardown runs after the loop. A frame with no drawable sign therefore calls neither.
 */
package obvino.obvino_sign.forge.mc1_9;

import java.util.List;

import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.tileentity.TileEntitySign;

public final class WorldPass {
    private WorldPass() {}

    public static void render() {
        if (!Mc.inWorld()) {
            return;
        }
        List<?> tileEntities = Mc.tileEntities();
        boolean lightmap = false, shaders = false;
        for (int i = 0; i < tileEntities.size(); i++) {
            Object tileEntity = tileEntities.get(i);
            if (!(tileEntity instanceof TileEntitySign)) {
                continue;
            }
            TileEntitySign sign = (TileEntitySign) tileEntity;
            SignImage image = SignDraw.find(sign);
            if (image == null) {
                continue;
            }
            double x = Mc.x(sign) - TileEntityRendererDispatcher.field_147554_b;
            double y = Mc.y(sign) - TileEntityRendererDispatcher.field_147555_c;
            double z = Mc.z(sign) - TileEntityRendererDispatcher.field_147552_d;
            double distance = image.viewDistance();
            // Squared lengths are compared to avoid a square root: offset (6, 0, 8) gives 100,
            // which is beyond a view distance of 9 (81).
            if (x * x + y * y + z * z > distance * distance) {
                continue;
            }
            if (!lightmap) {
                Mc.enableLightmap();
                lightmap = true;
                shaders = ShaderHooks.begin();
            }
            Mc.applyLight(sign);
            SignDraw.draw(image, sign, x, y, z);
        }
        // end runs only when begin returned true, which keeps the two calls paired.
        if (shaders) {
            ShaderHooks.end();
        }
        if (lightmap) {
            Mc.disableLightmap();
        }
    }
}
