/*
 * Draws sign images each frame by scanning the loaded tile entities for signs whose text has an
 * image and that lie within that image's view distance of the camera.
 */
package obvino.obvino_sign.forge.mc1_10_2;

import java.util.List;

import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.tileentity.TileEntitySign;

/** Draws the images of loaded signs that are within their view distance. */
public final class WorldPass {
    private WorldPass() {}

    public static void render() {
        if (!Mc.inWorld()) return;
        List<?> tileEntities = Mc.tileEntities();
        boolean lightmap = false;
        boolean shaders = false;
        for (int i = 0; i < tileEntities.size(); ++i) {
            Object tileEntity = tileEntities.get(i);
            if (!(tileEntity instanceof TileEntitySign)) continue;
            TileEntitySign sign = (TileEntitySign) tileEntity;
            SignImage image = SignDraw.find(sign);
            if (image == null) continue;
            double x = Mc.x(sign) - TileEntityRendererDispatcher.field_147554_b;
            double y = Mc.y(sign) - TileEntityRendererDispatcher.field_147555_c;
            double z = Mc.z(sign) - TileEntityRendererDispatcher.field_147552_d;
            double distance = image.viewDistance();
            // Squared distances are compared: a view distance of 16 allows 256, so a sign at (10,
            // 10, 10), giving 300, is skipped.
            if (x * x + y * y + z * z > distance * distance) continue;
            // The lightmap and shader pass start only at the first drawn sign and are closed in
            // reverse order after the loop. ShaderHooks.end runs only when begin returned true.
            if (!lightmap) {
                Mc.enableLightmap();
                lightmap = true;
                shaders = ShaderHooks.begin();
            }
            Mc.applyLight(sign);
            SignDraw.draw(image, sign, x, y, z);
        }
        if (shaders) ShaderHooks.end();
        if (lightmap) Mc.disableLightmap();
    }
}
