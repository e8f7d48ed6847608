/*
 * Replaces the sign entry in the block entity renderer dispatcher's map with a wrapper around the
 * existing renderer. The wrapper draws the sign image for any sign whose joined text the core maps
 * to one. The wrapped renderer still draws plain signs. It also draws signs that have an image
 * when the player's func_175149_v is true. Orientation comes from the block state and level of
 * detail from the distance to the camera.
 */
package obvino.obvino_sign.forge.mc1_15_2;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.block.BlockState;
import net.minecraft.block.StandingSignBlock;
import net.minecraft.block.WallSignBlock;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.tileentity.TileEntityRenderer;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.tileentity.SignTileEntity;
import net.minecraft.tileentity.TileEntityType;
import net.minecraft.util.Direction;
import net.minecraft.util.math.Vec3d;

final class SignRendererBase extends TileEntityRenderer<SignTileEntity> {
    /**
     * The dispatcher's Map-typed field, looked up on the first install and cached.
     */
    private static Field renderersField;
    private final TileEntityRenderer<SignTileEntity> delegate;
    private final Minecraft mc = Minecraft.func_71410_x();

    private SignRendererBase(TileEntityRendererDispatcher dispatcher, TileEntityRenderer<SignTileEntity> delegate) {
        super(dispatcher);
        this.delegate = delegate;
    }

    static void install(Minecraft mc) {
        // The dispatcher can be null early on; a later tick retries.
        TileEntityRendererDispatcher dispatcher = TileEntityRendererDispatcher.field_147556_a;
        if (dispatcher == null) return;
        if (renderersField == null) renderersField = Reflect.fieldOfType(TileEntityRendererDispatcher.class, Map.class);
        Map<TileEntityType<?>, TileEntityRenderer<?>> renderers = (Map<TileEntityType<?>, TileEntityRenderer<?>>)
                Reflect.get(renderersField, dispatcher);
        if (renderers == null) return;
        TileEntityRenderer<?> current = renderers.get(Mc.SIGN);
        if (current != null && !(current instanceof SignRendererBase)) {
            // Builds a copy with the sign entry replaced and writes the copy back, rather than
            // changing the dispatcher's map in place.
            Map<TileEntityType<?>, TileEntityRenderer<?>> replaced = new HashMap<>(renderers);
            replaced.put(Mc.SIGN, new SignRendererBase(dispatcher, (TileEntityRenderer<SignTileEntity>)current));
            Reflect.set(renderersField, dispatcher, replaced);
        }
    }

    @Override
    public void func_225616_a_(SignTileEntity sign, float partialTicks, MatrixStack poseStack,
                               IRenderTypeBuffer buffers, int light, int overlay) {
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        // Reads as image == null || (player exists && func_175149_v()), so with an image the
        // delegate runs only when that player check holds.
        if (image == null || mc.field_71439_g_3 != null && mc.field_71439_g_3.func_175149_v())
            delegate.func_225616_a_(sign, partialTicks, poseStack, buffers, light, overlay);
        // Plain signs end here, after the delegate has drawn them.
        if (image == null) return;
        BlockState blockState = sign.func_195044_w();
        boolean wall;
        float yaw;
        // Wall signs take yaw from the facing's func_185119_l. Standing signs use the rotation
        // property times 22.5, so 4 gives 90 and 8 gives 180. Any other block returns without
        // drawing the image.
        if (blockState.func_177230_c() instanceof WallSignBlock) {
            wall = true;
            yaw = ((Direction)blockState.func_177229_b(WallSignBlock.field_176412_a)).func_185119_l();
        } else if (blockState.func_177230_c() instanceof StandingSignBlock) {
            wall = false;
            yaw = ((Integer)blockState.func_177229_b(StandingSignBlock.field_176413_a)).intValue() * 22.5F;
        } else return;
        for (SignImage.Batch batch : image.batches(yaw, wall, distance(sign)))
            Mc.quads(buffers.getBuffer(((Tex)batch.texture).renderType), poseStack, batch, light);
        MarumaSign.drawn(image);
    }

    /**
     * Straight-line distance from the camera to the block's center, so 0.5 is added to each
     * coordinate. For example, a block at (0,0,0) and a camera at (0.5,0.5,3.5) give 3.0.
     */
    private double distance(SignTileEntity sign) {
        Vec3d camera = mc.field_71460_t_2.func_215316_n().func_216785_c();
        double x = sign.func_174877_v().func_177958_n() + 0.5D - camera.field_72450_a;
        double y = sign.func_174877_v().func_177956_o() + 0.5D - camera.field_72448_b;
        double z = sign.func_174877_v().func_177952_p() + 0.5D - camera.field_72449_c;
        return Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * Answers true for every sign without consulting the delegate.
     */
    @Override
    public boolean func_188185_a(SignTileEntity sign) {
        return true;
    }
}
