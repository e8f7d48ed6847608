/*
 * Wraps the sign block entity renderer so that signs whose text resolves to an image are drawn as
 * textured quads. install reads the dispatcher's renderer map through reflection, copies it with
 * the sign entry replaced by a wrapper around the existing renderer, and writes the copy back. A
 * second call finds the wrapper already in place and does nothing. On each render call,
 * func_225616_a_ looks up the image from the sign text and lets the wrapped renderer draw when
 * required. It then derives an angle from the block state and a camera distance and passes both to
 * the image's batches.
 */
package obvino.obvino_sign.forge.mc1_16_5;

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

/** 看板の描画を差し替える。
    画像がある看板はその画像をテクスチャで描く。
    画像がないとき、またはプレイヤーが観戦者モードのときは元の描画も行う。
*/
final class SignRendererBase extends TileEntityRenderer<SignTileEntity> {

    /**
     * Located once by the dispatcher class and the Map type, then reused on later installs.
     */
    private static Field renderersField;

    private final TileEntityRenderer<SignTileEntity> delegate;
    private final Minecraft mc = Minecraft.func_71410_x();

    private SignRendererBase(
        final TileEntityRendererDispatcher dispatcher,
        final TileEntityRenderer<SignTileEntity> delegate
    ) {
        super(dispatcher);
        this.delegate = delegate;
    }

    static void install(Minecraft mc) {
        TileEntityRendererDispatcher dispatcher;
        dispatcher = TileEntityRendererDispatcher.field_147556_a;
        if(dispatcher==null)
            return;
        if(renderersField==null) {
            renderersField = Reflect.fieldOfType(
                TileEntityRendererDispatcher.class,
                Map.class
            );
        }
        Map<TileEntityType<?>, TileEntityRenderer<?>> renderers;
        renderers = (Map) Reflect.get(renderersField, dispatcher);
        if(renderers == null) {
            return;
        }
        TileEntityRenderer<?> current;
        current = renderers.get(Mc.SIGN);
        if(current == null || current instanceof SignRendererBase) {
            return;
        }
        Map<TileEntityType<?>, TileEntityRenderer<?>> replaced;
        // The dispatcher's original map is left unmodified; the copy, with only the sign entry
        // changed, replaces it through the field.
        replaced = new HashMap<>(renderers);
        replaced.put(
            Mc.SIGN,
            new SignRendererBase(
                dispatcher,
                (TileEntityRenderer<SignTileEntity>) current
            )
        );
        Reflect.set(renderersField, dispatcher, replaced);
    }

    @Override
    public void func_225616_a_(
        SignTileEntity sign,
        float ticks,
        MatrixStack pose,
        IRenderTypeBuffer buf,
        int light,
        int olay
    ) {
        SignImage img = MarumaSign.sign(Mc.signText(sign));
        if(
            img == null ||
            mc.field_71439_g_3!=null && mc.field_71439_g_3.func_175149_v()
        ) {
            delegate.func_225616_a_(sign, ticks, pose, buf, light, olay);
        }
        if(img==null) {
            return;
        }
        BlockState state = sign.func_195044_w();
        float rotY;
        boolean wall;
        // Wall signs take their angle from the facing property of their block state.
        if(state.func_177230_c() instanceof WallSignBlock) {
            rotY = state.func_177229_b(WallSignBlock.field_176412_a)
                .func_185119_l();
            wall = true;
        }
        else if(state.func_177230_c() instanceof StandingSignBlock) {
            // Standing signs store one of 16 rotation steps of 22.5 degrees each, so step 4 gives
            // 90 and step 12 gives 270.
            rotY = (float) state.func_177229_b(StandingSignBlock.field_176413_a)
                * 22.5f;
            wall = false;
        }
        else {
            // Any other block type draws no image.
            return;
        }
        for(SignImage.Batch b : img.batches(rotY, wall, distance(sign))) {
            Mc.quads(
                buf.getBuffer(((Tex) b.texture).renderType),
                pose, b, light
            );
        }
        MarumaSign.drawn(img);
    }

    /**
     * Straight-line distance from the block's centre (hence the 0.5 offsets) to the camera
     * position; a sign at (10, 64, -3) seen from (10.5, 64.5, 2.5) gives dx 0, dy 0 and dz -5, so
     * a distance of 5.
     */
    private double distance(SignTileEntity sign) {
        Vector3d camera;
        camera = mc.field_71460_t_2.func_215316_n()
            .func_216785_c();
        double dx = sign.func_174877_v().func_177958_n()
            +0.5-camera.field_72450_a;
        double dy = sign.func_174877_v().func_177956_o()
            +0.5-camera.field_72448_b;
        double dz = sign.func_174877_v().func_177952_p()
            +0.5-camera.field_72449_c;
        return Math.sqrt(dx*dx+dy*dy+dz*dz);
    }

    @Override
    public boolean func_188185_a(SignTileEntity sign) {
        return true;
    }
}
