/*
 * Runs once per world render. It walks the client's tile entity list and keeps signs for which
 * SignDraw.find gives an image. Each one whose distance from the render origin is within the
 * image's view distance is drawn. Positions are made relative to TileEntityRendererDispatcher's
 * static offsets before the distance test and are passed to SignDraw.draw in that relative form.
 * The lightmap and ShaderHooks are opened lazily and are closed only if they were opened.
 */
package obvino.obvino_sign.forge.mc1_12;

import java.util.List;

import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.tileentity.TileEntitySign;

/** Draws the images of all loaded signs within their view distance. */
public final class WorldPass {

    private WorldPass() {}

    public static void render() {
        if (!Mc.inWorld()) {
            return;
        }
        List<?> tiles = Mc.tileEntities();
        boolean lightmapOpen = false;
        boolean shaderOpen = false;
        for (int i = 0; i < tiles.size(); i++) {
            Object tile = tiles.get(i);
            if (!(tile instanceof TileEntitySign)) {
                continue;
            }
            TileEntitySign sign = (TileEntitySign) tile;
            SignImage image = SignDraw.find(sign);
            if (image == null) {
                continue;
            }
            double x = Mc.x(sign) - TileEntityRendererDispatcher.field_147554_b;
            double y = Mc.y(sign) - TileEntityRendererDispatcher.field_147555_c;
            double z = Mc.z(sign) - TileEntityRendererDispatcher.field_147552_d;
            double range = image.viewDistance();
            // Squared values avoid a square root; for example, offsets (3, 4, 0) give 25, so the
            // sign is kept when viewDistance is 5 or more.
            if (x * x + y * y + z * z > range * range) {
                continue;
            }
            // Lightmap and shader state are set up once, for the first sign that is drawn.
            if (!lightmapOpen) {
                Mc.enableLightmap();
                lightmapOpen = true;
                shaderOpen = ShaderHooks.begin();
            }
            Mc.applyLight(sign);
            SignDraw.draw(image, sign, x, y, z);
        }
        // The shader is ended only if ShaderHooks.begin returned true, and it is ended before the
        // lightmap, in reverse order of opening.
        if (shaderOpen) {
            ShaderHooks.end();
        }
        if (lightmapOpen) {
            Mc.disableLightmap();
        }
    }
}
