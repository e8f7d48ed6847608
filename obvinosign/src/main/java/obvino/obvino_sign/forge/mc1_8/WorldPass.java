package obvino.obvino_sign.forge.mc1_8;

import java.util.List;

import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.tileentity.TileEntitySign;

/**
 * The in-world rendering pass: draws the images of all loaded signs within their view distance.
 */
public final class WorldPass {

    private WorldPass() {
    }

    /** draws every loaded sign that carries an image; runs every frame during world rendering */
    public static void render() {
        if (!Mc.inWorld()) return;

        List<?> tiles = Mc.tileEntities();
        boolean lightmapOn = false;
        boolean shadersOn = false;
        for (int i = 0; i < tiles.size(); i++) {
            Object tile = tiles.get(i);
            if (!(tile instanceof TileEntitySign)) continue;
            TileEntitySign sign = (TileEntitySign) tile;

            SignImage image = SignDraw.find(sign);
            if (image == null) continue;

            // coordinates relative to the camera
            double rx = Mc.x(sign) - TileEntityRendererDispatcher.field_147554_b;
            double ry = Mc.y(sign) - TileEntityRendererDispatcher.field_147555_c;
            double rz = Mc.z(sign) - TileEntityRendererDispatcher.field_147552_d;
            double distance = image.viewDistance();
            // Comparing squared distances avoids a square root. For example, a view distance of 64
            // compares against 4096.
            if (rx * rx + ry * ry + rz * rz > distance * distance) continue;

            // lightmap and shader hooks are set up once, on the first sign drawn
            if (!lightmapOn) {
                Mc.enableLightmap();
                lightmapOn = true;
                shadersOn = ShaderHooks.begin();
            }
            Mc.applyLight(sign);
            SignDraw.draw(image, sign, rx, ry, rz);
        }
        // Teardown runs in reverse order of setup: shader hooks end before the lightmap is
        // disabled.
        if (shadersOn) ShaderHooks.end();
        if (lightmapOn) Mc.disableLightmap();
    }
}
