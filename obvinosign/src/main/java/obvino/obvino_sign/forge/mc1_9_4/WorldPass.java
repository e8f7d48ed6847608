/*
 * Draws every loaded sign that has a SignImage and lies within that image's view distance, in one
 * pass over the tile entity list. The lightmap and ShaderHooks are set up once, and only when the
 * first such sign is found. After the loop they are torn down in reverse order.
 */
package obvino.obvino_sign.forge.mc1_9_4;

import java.util.List;

import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.tileentity.TileEntitySign;

/**
 * 画像サインの描画パス。表示距離内の画像サインをまとめて描く。
 */
public final class WorldPass {
    private WorldPass() {
    }

    public static void render() {
        if (!Mc.inWorld()) {
            return;
        }
        List<?> entities = Mc.tileEntities();
        boolean lightmap = false;
        boolean shaders = false;
        for (int i = 0; i < entities.size(); i++) {
            Object raw = entities.get(i);
            if (!(raw instanceof TileEntitySign)) {
                continue;
            }
            TileEntitySign sign = (TileEntitySign) raw;
            SignImage image = SignDraw.find(sign);
            if (image == null) {
                continue;
            }
            // Offsets are taken relative to the dispatcher's static origin and are passed straight
            // to SignDraw.draw.
            double dx = Mc.x(sign) - TileEntityRendererDispatcher.field_147554_b;
            double dy = Mc.y(sign) - TileEntityRendererDispatcher.field_147555_c;
            double dz = Mc.z(sign) - TileEntityRendererDispatcher.field_147552_d;
            double dist = image.viewDistance();
            // Comparing squares avoids a square root: with a view distance of 16, an offset of
            // (10, 10, 10) gives 300 > 256, so the sign is skipped.
            if (dx * dx + dy * dy + dz * dz > dist * dist) {
                continue;
            }
            if (!lightmap) {
                Mc.enableLightmap();
                lightmap = true;
                shaders = ShaderHooks.begin();
            }
            Mc.applyLight(sign);
            SignDraw.draw(image, sign, dx, dy, dz);
        }
        if (shaders) {
            ShaderHooks.end();
        }
        if (lightmap) {
            Mc.disableLightmap();
        }
    }
}
