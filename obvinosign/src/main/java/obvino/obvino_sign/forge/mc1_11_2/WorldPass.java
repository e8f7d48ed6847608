/*
 * Draws, in a single pass, every loaded sign that resolves to a SignImage and lies within that
 * image's view distance. Positions are made camera-relative by subtracting
 * TileEntityRendererDispatcher's static offsets. The lightmap and shader hook are set up on the
 * first sign that qualifies. They are torn down after the loop only if they were set up, so a pass
 * with nothing to draw touches neither.
 */
package obvino.obvino_sign.forge.mc1_11_2;

import java.util.List;

import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.tileentity.TileEntitySign;

/**
 * 読み込まれている看板の SignImage をまとめて描く。
 */
public final class WorldPass {

    private WorldPass() {
    }

    public static void render() {
        if (!Mc.inWorld()) {
            return;
        }
        final List<?> tileEntities = Mc.tileEntities();

        boolean lightReady = false;
        boolean shaderHasPass = false;
        for (int i = 0; i < tileEntities.size(); i++) {
            final Object tileEntity = tileEntities.get(i);
            if (!(tileEntity instanceof TileEntitySign)) {
                continue;
            }
            final TileEntitySign sign = (TileEntitySign) tileEntity;

            final SignImage image = SignDraw.find(sign);
            if (image == null) {
                continue;
            }

            final double x = Mc.x(sign) - TileEntityRendererDispatcher.field_147554_b;
            final double y = Mc.y(sign) - TileEntityRendererDispatcher.field_147555_c;
            final double z = Mc.z(sign) - TileEntityRendererDispatcher.field_147552_d;

            final double dist = image.viewDistance();
            // Comparing squared values avoids a square root. With a view distance of 32 the limit
            // is 1024, so a sign at (20, 0, 24), at 976, is drawn.
            if (x * x + y * y + z * z > dist * dist) {
                continue;
            }

            // 最初の描画対象が現れたときに一度だけライトマップを有効にし、
            // シェーダーの begin を呼ぶ。
            if (!lightReady) {
                Mc.enableLightmap();
                lightReady = true;
                shaderHasPass = ShaderHooks.begin();
            }
            Mc.applyLight(sign);

            SignDraw.draw(image, sign, x, y, z);
        }
        // end() runs only when begin() returned true, which is the order ShaderHooks expects.
        if (shaderHasPass) {
            ShaderHooks.end();
        }
        if (lightReady) {
            Mc.disableLightmap();
        }
    }
}
