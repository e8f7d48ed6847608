/*
 * Replaces the dispatcher's sign renderer with a wrapper that draws the sign's image quads and
 * then decides whether the previous renderer also draws. install copies the dispatcher's renderer
 * map, puts the wrapper under Mc.SIGN and writes the copy back. drawImage takes the facing from
 * the block state and passes yaw, wall flag and camera distance to the image's batching. The
 * overrides widen culling so image signs are drawn off screen and out to each image's own view
 * distance.
 */
package obvino.obvino_sign.forge.mc1_19_3;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

// Shared core of the placed-sign renderer wrapper: it draws the sign's image and then
// decides whether the renderer that was in the dispatcher before still draws the sign.
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity> {
    protected final BlockEntityRenderer delegate;
    /**
     * The dispatcher's Map field, looked up once and reused by later installs.
     */
    private static Field renderersField;
    private final Minecraft mc = Minecraft.m_91087_();

    protected SignRendererBase(BlockEntityRenderer delegate) {
        this.delegate = delegate;
    }

    static void install(Minecraft mc) {
        BlockEntityRenderDispatcher dispatcher = mc.m_167982_();
        if (dispatcher == null) {
            return;
        }

        if (renderersField == null) {
            renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
        }
        Map renderers = (Map) Reflect.get(renderersField, dispatcher);
        if (renderers == null) {
            return;
        }
        BlockEntityRenderer current = (BlockEntityRenderer) renderers.get(Mc.SIGN);
        // Nothing to wrap, or already wrapped.
        if (current == null || current instanceof SignRendererBase) {
            return;
        }

        // The copy is written back in place of the old map, so the map object the dispatcher held
        // before is never modified.
        Map replacement = new HashMap(renderers);
        replacement.put(Mc.SIGN, new SignRendererWrapper(current));
        Reflect.set(renderersField, dispatcher, replacement);
    }

    // Returns whether the wrapped renderer should still draw the sign.
    protected final boolean drawImage(SignBlockEntity sign, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        // No image for this text, so the wrapped renderer draws the sign as usual.
        if (image == null) {
            return true;
        }
        BlockState state = sign.m_58900_();
        boolean wall;
        float yawDegrees;
        if (state.m_60734_() instanceof WallSignBlock) {
            wall = true;
            yawDegrees = ((Direction) state.m_61143_(WallSignBlock.f_58064_)).m_122435_();
        } else if (state.m_60734_() instanceof StandingSignBlock) {
            wall = false;
            // Standing signs turn in 22.5-degree steps; for example, rotation 4 gives a yaw of 90
            // degrees.
            yawDegrees = ((Integer) state.m_61143_(StandingSignBlock.f_56987_)) * 22.5F;
        } else {
            // Any other block under a sign entity leaves all drawing to the wrapped renderer.
            return true;
        }
        for (SignImage.Batch quads : image.batches(yawDegrees, wall, distance(sign))) {
            VertexConsumer vc = buffer.m_6299_(((Tex) quads.texture).renderType);
            Mc.quads(vc, poseStack, quads, packedLight);
        }
        MarumaSign.drawn(image);
        // Once an image is drawn, the wrapped renderer also draws only when the local player
        // exists and its m_5833_ check holds.
        return mc.f_91074_ != null && mc.f_91074_.m_5833_();
    }

    // Distance from the camera to the sign's block centre.
    private double distance(SignBlockEntity sign) {
        // Takes the camera position from the game renderer, while m_142756_ receives it as an
        // argument.
        Vec3 camera = mc.f_91063_.m_109153_().m_90583_();
        double x = sign.m_58899_().m_123341_() + 0.5 - camera.f_82479_;
        double y = sign.m_58899_().m_123342_() + 0.5 - camera.f_82480_;
        double z = sign.m_58899_().m_123343_() + 0.5 - camera.f_82481_;
        return Math.sqrt(x * x + y * y + z * z);
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public boolean m_5932_(SignBlockEntity sign) {
        return true;
    }

    public int m_142163_() {
        return 512;
    }

    // The view distance comes from the image itself, or 64 blocks without one.
    @Override
    public boolean m_142756_(SignBlockEntity sign, Vec3 cameraPosition) {
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        // The comparison is strict on squared distances; with the 64-block default, a sign centre
        // 63 blocks away passes and one exactly 64 away fails.
        double maxDistance = image == null ? 64D : image.viewDistance();
        double x = sign.m_58899_().m_123341_() + 0.5 - cameraPosition.f_82479_;
        double y = sign.m_58899_().m_123342_() + 0.5 - cameraPosition.f_82480_;
        double z = sign.m_58899_().m_123343_() + 0.5 - cameraPosition.f_82481_;
        return x * x + y * y + z * z < maxDistance * maxDistance;
    }
}
