/*
 * Draws every sign that has an image and lies within that image's view distance, using positions
 * relative to the render origin. Lightmap and shader hooks are set up only once a sign actually
 * needs drawing, and are torn down in reverse order afterwards.
 */
package obvino.obvino_sign.forge.mc1_12_2;

import java.util.List;

import obvino.obvino_sign.core.sign.SignImage;

import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.tileentity.TileEntitySign;

/**
 * ワールドにある TileEntitySign を絵付きか元の文字でかの分岐処理<br>
 * 
 *
 */
public final class WorldPass {
    private WorldPass(){}
    
    /**
     * 表示距離内にある絵付きの看板を描画します<br>
     * 
     * 位置データはすべてプレイヤーからの相対位置<br>
     *
     */
    public static void render() {
        if (!Mc.inWorld()) {
            return;
        }
        List<?> tileEntities = Mc.tileEntities();
        boolean lightmap = false;
        boolean shaders = false;
        for (int i = 0; i < tileEntities.size(); i++) {
            Object tileEntity = tileEntities.get(i);
            if (tileEntity instanceof TileEntitySign) {
                TileEntitySign sign = (TileEntitySign)tileEntity;
                SignImage image = SignDraw.find(sign);
                if (image != null) {
                    // Subtracts the dispatcher's static offsets so x, y and z are relative, as
                    // both the distance check and SignDraw.draw expect.
                    double x = Mc.x(sign) - TileEntityRendererDispatcher.field_147554_b;
                    double y = Mc.y(sign) - TileEntityRendererDispatcher.field_147555_c;
                    double z = Mc.z(sign) - TileEntityRendererDispatcher.field_147552_d;
                    double distance = image.viewDistance();
                    // Compares squared lengths to avoid a square root; with viewDistance 16, an
                    // offset of (10, 10, 10) gives 300 > 256 and the sign is skipped.
                    if (x * x + y * y + z * z > distance * distance) {
                        continue;
                    }
                    // Lightmap and ShaderHooks.begin run once, on the first sign in range; if no
                    // sign is in range, neither runs.
                    if (!lightmap) {
                        Mc.enableLightmap();
                        lightmap = true;
                        shaders = ShaderHooks.begin();
                    }
                    Mc.applyLight(sign);
                    SignDraw.draw(image, sign, x, y, z);
                }
            }
        }
        if (shaders) {
            ShaderHooks.end();
        }
        if (lightmap) {
            Mc.disableLightmap();
        }
    }
}
