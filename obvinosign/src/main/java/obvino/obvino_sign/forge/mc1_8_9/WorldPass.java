/*
 * Draws the image of each loaded sign that has one and lies within its view distance, using
 * positions relative to the camera position the tile renderer dispatcher keeps.
 */
package obvino.obvino_sign.forge.mc1_8_9;

import java.util.List;

import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.tileentity.TileEntitySign;

public final class WorldPass {
    private WorldPass() {}

    /** Draws the image of every loaded sign that is within its view distance. */
    public static void render() {
        if (!Mc.inWorld()) return;
        List<?> tiles = Mc.tileEntities();
        boolean lightmapEnabled = false;
        boolean shadersBegan = false;
        for (int i = 0; i < tiles.size(); i++) {
            Object tile = tiles.get(i);
            if (!(tile instanceof TileEntitySign)) continue;
            TileEntitySign sign = (TileEntitySign) tile;
            SignImage image = SignDraw.find(sign);
            if (image == null) continue;
            double x = Mc.x(sign) - TileEntityRendererDispatcher.field_147554_b; // staticPlayerX
            double y = Mc.y(sign) - TileEntityRendererDispatcher.field_147555_c; // staticPlayerY
            double z = Mc.z(sign) - TileEntityRendererDispatcher.field_147552_d; // staticPlayerZ
            double view = image.viewDistance();
            // Squared distances avoid a square root: an offset of (3, 4, 0) is 5 away, and 25 ≤ 36
            // draws it at view 6.
            if (x * x + y * y + z * z > view * view) continue;
            // Lightmap and shader hooks start only at the first sign actually drawn, so a frame
            // with none leaves GL state untouched; they end after the loop in reverse order.
            if (!lightmapEnabled) {
                Mc.enableLightmap();
                lightmapEnabled = true;
                shadersBegan = ShaderHooks.begin();
            }
            Mc.applyLight(sign);
            SignDraw.draw(image, sign, x, y, z);
        }
        if (shadersBegan) ShaderHooks.end();
        if (lightmapEnabled) Mc.disableLightmap();
    }
}
