/*
 * Positions are made camera-relative by subtracting the dispatcher's static offsets. The lightmap
 * and the shader block-entity pass are opened once, on the first sign that passes the distance
 * check, and are closed after the loop only if they were opened. Each sign gets its own light
 * applied just before it is drawn.
 */
package obvino.obvino_sign.forge.mc1_12_1;

import java.util.List;

import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.tileentity.TileEntitySign;

/**
 * Draws every loaded sign that has an image and lies within that image's view distance.
 */
public final class WorldPass {
    private WorldPass() {
    }

    public static void render() {
        if (!Mc.inWorld()) {
            return;
        }
        List<?> tileEntities = Mc.tileEntities();
        boolean lightEnabled = false;
        boolean shadersOpen = false;
        for (int i = 0; i < tileEntities.size(); ++i) {
            Object value = tileEntities.get(i);
            if (!(value instanceof TileEntitySign)) continue;
            TileEntitySign sign = (TileEntitySign) value;
            SignImage image = SignDraw.find(sign);
            if (image == null) continue;
            double x = Mc.x(sign) - TileEntityRendererDispatcher.field_147554_b;
            double y = Mc.y(sign) - TileEntityRendererDispatcher.field_147555_c;
            double z = Mc.z(sign) - TileEntityRendererDispatcher.field_147552_d;
            double radius = image.viewDistance();
            // Squared distances are compared; for example, a view distance of 32 rejects a sign at
            // (30, 0, 20), since 900 + 400 = 1300 > 1024.
            if (x * x + y * y + z * z > radius * radius) continue;
            if (!lightEnabled) {
                Mc.enableLightmap();
                lightEnabled = true;
                // The result records whether ShaderHooks.end must be called after the loop.
                shadersOpen = ShaderHooks.begin();
            }
            Mc.applyLight(sign);
            SignDraw.draw(image, sign, x, y, z);
        }
        // The shader pass is closed before the lightmap is disabled, the reverse of the opening
        // order.
        if (shadersOpen) ShaderHooks.end();
        if (lightEnabled) Mc.disableLightmap();
    }
}
