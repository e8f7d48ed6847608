/*
 * Draws every imaged sign in the tile-entity list that lies within its view distance, using
 * positions taken relative to TileEntityRendererDispatcher's static offsets. Lightmap and shader
 * setup wait until the first sign in range, so a pass with no such sign changes no state.
 * Afterwards, end and disable run only for what was begun.
 */
package obvino.obvino_sign.forge.mc1_8_8;

import java.util.List;

import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.tileentity.TileEntitySign;

/**
 * ワールド内のTileEntityを走査し、画像があり描画距離内にある看板を{@link SignDraw#draw}で描く。
 * 最初の看板を描く前にライトマップとShaderの区間を開き、走査後に閉じる。
 */
public final class WorldPass {
    private WorldPass() {
    }

    public static void render() {
        if (!Mc.inWorld())
            return;
        List<?> tileEntities = Mc.tileEntities();
        boolean lightmap = false;
        boolean shaders = false;
        for (int i = 0; i < tileEntities.size(); i++) {
            Object tileEntity = tileEntities.get(i);
            if (!(tileEntity instanceof TileEntitySign))
                continue;
            TileEntitySign sign = (TileEntitySign) tileEntity;
            SignImage image = SignDraw.find(sign);
            if (image == null)
                continue;
            double x = Mc.x(sign) - TileEntityRendererDispatcher.field_147554_b;
            double y = Mc.y(sign) - TileEntityRendererDispatcher.field_147555_c;
            double z = Mc.z(sign) - TileEntityRendererDispatcher.field_147552_d;
            double distance = image.viewDistance();
            // Squared values are compared to avoid a square root; e.g. with viewDistance 64, a
            // sign at offset (40,0,50) gives 4100, which is more than 4096, so it is skipped.
            if (x * x + y * y + z * z > distance * distance)
                continue;
            if (!lightmap) {
                Mc.enableLightmap();
                lightmap = true;
                // ShaderHooks.begin runs once, right after the lightmap is enabled, and its result
                // decides whether end is called after the loop.
                shaders = ShaderHooks.begin();
            }
            Mc.applyLight(sign);
            SignDraw.draw(image, sign, x, y, z);
        }
        if (shaders)
            ShaderHooks.end();
        if (lightmap)
            Mc.disableLightmap();
    }
}
