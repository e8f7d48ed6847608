package obvino.obvino_sign.forge.mc1_20_1;

import com.mojang.blaze3d.vertex.PoseStack;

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

/**
 * Shows the saved sign picture in place of the vanilla sign, delegating to the wrapped
 * renderer when there is no picture.
 *
 * @see SignRendererWrapper
 */
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity> {

    /**
     * Looked up on the first install and reused afterwards.
     */
    private static Field renderersField;

    protected final BlockEntityRenderer delegate;

    private final Minecraft mc = Minecraft.m_91087_();

    protected SignRendererBase(BlockEntityRenderer delegate) {
        this.delegate = delegate;
    }

    /**
     * Wraps the sign renderer in the dispatcher's renderer map.
     */
    static void install(Minecraft mc) {
        BlockEntityRenderDispatcher dispatcher = mc.m_167982_();
        if (dispatcher == null) return;

        if (renderersField == null) {
            renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
        }

        @SuppressWarnings("unchecked")
        Map<BlockEntityType<?>, BlockEntityRenderer> renderers =
                (Map<BlockEntityType<?>, BlockEntityRenderer>) Reflect.get(renderersField, dispatcher);
        if (renderers == null) return;

        BlockEntityRenderer existing = renderers.get(Mc.SIGN);
        // Missing or already wrapped: nothing to do.
        if (existing == null || existing instanceof SignRendererBase) return;

        // The map is copied and the field replaced rather than changed in place, so the
        // dispatcher's original map object is never modified.
        Map<BlockEntityType<?>, BlockEntityRenderer> replaced = new HashMap<>(renderers);
        replaced.put(Mc.SIGN, new SignRendererWrapper(existing));
        Reflect.set(renderersField, dispatcher, replaced);
    }

    /**
     * Draws the picture for a sign.
     *
     * @return {@code true} when the vanilla renderer should run as well: there is no
     *         picture, the block is not a known sign, or the player is a spectator.
     */
    protected final boolean drawImage(SignBlockEntity be, PoseStack poseStack,
                                        MultiBufferSource bufferSource,
                                        int packedLight) {
        SignImage image = MarumaSign.sign(Mc.signText(be));
        // No image: leave vanilla's sign exactly as it was.
        if (image == null) return true;

        BlockState state = be.m_58900_();
        boolean wall;
        float yRotDegrees;
        if (state.m_60734_() instanceof WallSignBlock) {
            wall = true;
            // A wall sign's rotation comes from the direction its block state faces.
            yRotDegrees = state.m_61143_(WallSignBlock.f_58064_).m_122435_();
        } else if (state.m_60734_() instanceof StandingSignBlock) {
            wall = false;
            // 16 rotation steps of 22.5 degrees.
            yRotDegrees = state.m_61143_(StandingSignBlock.f_56987_) * 22.5F;
        } else {
            // Any other sign block falls back to vanilla drawing.
            return true;
        }

        for (SignImage.Batch batch : image.batches(yRotDegrees, wall, distance(be))) {
            Mc.quads(
                    bufferSource.m_6299_(((Tex) batch.texture).renderType),
                    poseStack,
                    batch,
                    packedLight);
        }

        MarumaSign.drawn(image);
        // Spectators still get the vanilla sign drawn.
        return mc.f_91074_ != null && mc.f_91074_.m_5833_();
    }

    /**
     * Distance from the camera to the centre of the sign's block.
     */
    private double distance(SignBlockEntity be) {
        net.minecraft.world.phys.Vec3 camera = mc.f_91063_.m_109153_().m_90583_();
        // Measured to the block centre, hence the +0.5 on each axis.
        double dx = be.m_58899_().m_123341_() + 0.5 - camera.f_82479_;
        double dy = be.m_58899_().m_123342_() + 0.5 - camera.f_82480_;
        double dz = be.m_58899_().m_123343_() + 0.5 - camera.f_82481_;
        // Block at (0,0,0) with the camera at (3.5,4.5,0.5): dx=-3, dy=-4, dz=0, so the distance
        // is 5.
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public boolean m_5932_(SignBlockEntity be) {
        // Keep drawing the picture when the sign itself is off screen.
        return true;
    }

    public int m_142163_() {
        return 512;
    }

    @Override
    public boolean m_142756_(SignBlockEntity be, net.minecraft.world.phys.Vec3 cameraPos) {
        SignImage image = MarumaSign.sign(Mc.signText(be));
        // Signs without a picture use 64 blocks; with a picture the image decides the range.
        double range = image == null ? 64.0 : image.viewDistance();
        double dx = be.m_58899_().m_123341_() + 0.5 - cameraPos.f_82479_;
        double dy = be.m_58899_().m_123342_() + 0.5 - cameraPos.f_82480_;
        double dz = be.m_58899_().m_123343_() + 0.5 - cameraPos.f_82481_;
        // Squared values are compared, so no square root is needed: a range of 64 means a limit of
        // 4096.
        return dx * dx + dy * dy + dz * dz < range * range;
    }
}
