/*
 * Draws each loaded sign that has a SignImage and lies within that image's view distance from the
 * camera. The lightmap and shader pass start at the first sign that qualifies and end once after
 * the loop, so a frame with no such sign touches neither.
 */
package obvino.obvino_sign.forge.mc1_7_10;

import java.util.List;

import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.tileentity.TileEntitySign;

/** ロード済み block entity から {@link SignImage} を走査し、ワールドパイプラインで quad を描画する。 */
public final class WorldPass {

    private WorldPass() {
    }

    public static void render() {
        if (!Mc.inWorld()) return;
        List<?> entities = Mc.tileEntities();
        boolean lightmap = false;
        boolean shaders = false;
        for (int i = 0; i < entities.size(); i++) {
            Object entity = entities.get(i);
            if (!(entity instanceof TileEntitySign)) continue;
            TileEntitySign sign = (TileEntitySign) entity;
            SignImage image = SignDraw.find(sign);
            if (image == null) continue;
            // Subtracting the dispatcher's static offsets gives the x, y and z that SignDraw.draw
            // translates by and measures distance from.
            double x = Mc.x(sign) - TileEntityRendererDispatcher.field_147554_b;
            double y = Mc.y(sign) - TileEntityRendererDispatcher.field_147555_c;
            double z = Mc.z(sign) - TileEntityRendererDispatcher.field_147552_d;
            double distance = image.viewDistance();
            // 画像ごとの表示距離より遠い看板は描画しない
            if (x * x + y * y + z * z > distance * distance) continue;
            if (!lightmap) {
                Mc.enableLightmap();
                lightmap = true;
                // shaders records whether begin() actually started a pass, so end() runs only in
                // that case.
                shaders = ShaderHooks.begin();
            }
            Mc.applyLight(sign);
            SignDraw.draw(image, sign, x, y, z);
        }
        if (shaders) ShaderHooks.end();
        if (lightmap) Mc.disableLightmap();
    }
}
