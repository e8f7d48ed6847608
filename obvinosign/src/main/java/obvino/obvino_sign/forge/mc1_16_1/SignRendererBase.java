/*
 * Replaces the sign entry in the block-entity renderer map with a wrapper that draws image batches
 * for signs whose text MarumaSign.sign resolves to an image, and otherwise falls back to the
 * previous sign renderer. install can run repeatedly. It finds the renderer map by reflection,
 * wraps the current sign renderer once, and stores a copied map back. At draw time the wrapper
 * reads the block state for facing and for wall or standing placement, measures the camera
 * distance, and draws each batch through its Tex render type. It then reports the image as drawn.
 */
package obvino.obvino_sign.forge.mc1_16_1;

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
import net.minecraft.util.math.vector.Vector3d;

/** Wraps the vanilla sign renderer and draws sign images on top of it. */
final class SignRendererBase extends TileEntityRenderer<SignTileEntity> {
    /**
     * Reflective handle to the dispatcher's Map-typed field, looked up on the first install call
     * and reused afterwards.
     */
    private static Field renderersField;

    private final TileEntityRenderer<SignTileEntity> delegate;
    private final Minecraft mc = Minecraft.func_71410_x();

    private SignRendererBase(TileEntityRendererDispatcher dispatcher, TileEntityRenderer<SignTileEntity> delegate) {
        super(dispatcher);
        this.delegate = delegate;
    }

    @SuppressWarnings("unchecked")
    static void install(Minecraft mc) {
        TileEntityRendererDispatcher dispatcher = TileEntityRendererDispatcher.field_147556_a;
        if (dispatcher == null) return;
        if (renderersField == null) renderersField = Reflect.fieldOfType(TileEntityRendererDispatcher.class, Map.class);
        Map<TileEntityType<?>, TileEntityRenderer<?>> renderers =
                (Map<TileEntityType<?>, TileEntityRenderer<?>>) Reflect.get(renderersField, dispatcher);
        if (renderers == null) return;
        TileEntityRenderer<?> current = renderers.get(Mc.SIGN);
        // Returning when the renderer is already a SignRendererBase keeps repeated install calls
        // from wrapping the wrapper.
        if (current == null || current instanceof SignRendererBase) return;
        // The wrapper goes into a new map that is written back through the field, so the map
        // object read above is not modified.
        Map<TileEntityType<?>, TileEntityRenderer<?>> replaced = new HashMap<TileEntityType<?>, TileEntityRenderer<?>>(renderers);
        replaced.put(Mc.SIGN, new SignRendererBase(dispatcher, castSign(current)));
        Reflect.set(renderersField, dispatcher, replaced);
    }

    @SuppressWarnings("unchecked")
    private static TileEntityRenderer<SignTileEntity> castSign(TileEntityRenderer<?> renderer) {
        return (TileEntityRenderer<SignTileEntity>) renderer;
    }

    @Override
    public void func_225616_a_(SignTileEntity sign, float partialTicks, MatrixStack poseStack,
                               IRenderTypeBuffer buffers, int light, int overlay) {
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        // The previous renderer draws the plain sign when no image matched, or when a player
        // exists and its func_175149_v check is true; otherwise only the image is drawn.
        if (image == null || mc.field_71439_g_3 != null && mc.field_71439_g_3.func_175149_v()) {
            delegate.func_225616_a_(sign, partialTicks, poseStack, buffers, light, overlay);
        }
        if (image == null) return;
        BlockState blockState = sign.func_195044_w();
        boolean wall;
        float yaw;
        if (blockState.func_177230_c() instanceof WallSignBlock) {
            wall = true;
            yaw = blockState.func_177229_b(WallSignBlock.field_176412_a).func_185119_l();
        } else if (blockState.func_177230_c() instanceof StandingSignBlock) {
            wall = false;
            // Standing signs store one of 16 rotation steps, so multiplying by 22.5 spans 360
            // degrees; step 4 gives 90.
            yaw = blockState.func_177229_b(StandingSignBlock.field_176413_a) * 22.5f;
        } else {
            return;
        }
        // Each batch texture is cast to Tex, so textures must be Tex handles or the cast throws.
        for (SignImage.Batch batch : image.batches(yaw, wall, distance(sign))) {
            Tex tex = (Tex) batch.texture;
            Mc.quads(buffers.getBuffer(tex.renderType), poseStack, batch, light);
        }
        MarumaSign.drawn(image);
    }

    /**
     * Straight-line distance from the camera to the block's center; block (10, 64, -3) with camera
     * (10.5, 64.5, 1.5) gives offsets 0, 0, -4 and distance 4.
     */
    private double distance(SignTileEntity sign) {
        Vector3d camera = mc.field_71460_t_2.func_215316_n().func_216785_c();
        double x = sign.func_174877_v().func_177958_n() + 0.5 - camera.field_72450_a;
        double y = sign.func_174877_v().func_177956_o() + 0.5 - camera.field_72448_b;
        double z = sign.func_174877_v().func_177952_p() + 0.5 - camera.field_72449_c;
        return Math.sqrt(x * x + y * y + z * z);
    }

    @Override
    public boolean func_188185_a(SignTileEntity sign) {
        return true;
    }
}
