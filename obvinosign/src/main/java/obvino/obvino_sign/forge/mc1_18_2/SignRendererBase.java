/*
 * Puts a SignRendererWrapper in place of the renderer registered for Mc.SIGN and supplies its
 * image drawing and visibility rules. install reads the dispatcher's renderer map by reflection,
 * copies it with the wrapper in the sign slot and stores the copy back. At draw time drawImage
 * gets an image from the sign text, takes the yaw and wall flag from the block state and emits the
 * image's quad batches. It then tells the subclass whether the wrapped renderer should draw too.
 * The range check uses the image's own view distance, falling back to 64 blocks.
 */
package obvino.obvino_sign.forge.mc1_18_2;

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
 * Shared forwarding/installation for entity-sign renderer wrappers.
 */
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity> {
    private static Field renderersField;

    protected final BlockEntityRenderer<SignBlockEntity> delegate;
    /**
     * Captured once per instance; drawImage and distance read the player and camera through it.
     */
    private final Minecraft mc = Minecraft.m_91087_();

    protected SignRendererBase(BlockEntityRenderer<SignBlockEntity> delegate) {
        this.delegate = delegate;
    }

    @SuppressWarnings("unchecked")
    static void install(Minecraft mc) {
        BlockEntityRenderDispatcher dispatcher = mc.m_167982_();
        if (dispatcher == null) return;
        if (renderersField == null) {
            renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
        }
        Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers =
                (Map<BlockEntityType<?>, BlockEntityRenderer<?>>) Reflect.get(renderersField, dispatcher);
        if (renderers == null) return;
        BlockEntityRenderer<?> cur = renderers.get(Mc.SIGN);
        // Nothing changes when no sign renderer is registered or it is already one of these
        // wrappers, so install can run repeatedly.
        if (cur == null || cur instanceof SignRendererBase) return;
        // A new map is built and written back, leaving the original map object unmodified.
        Map<BlockEntityType<?>, BlockEntityRenderer<?>> replacement = new HashMap<>(renderers);
        replacement.put(Mc.SIGN, new SignRendererWrapper((BlockEntityRenderer<SignBlockEntity>) cur));
        Reflect.set(renderersField, dispatcher, replacement);
    }

    /**
     * Draws the sign image, if the sign text describes one.
     *
     * @return true if the wrapped renderer should draw the sign as well
     */
    protected final boolean drawImage(SignBlockEntity sign, PoseStack poseStack, MultiBufferSource buffers, int light) {
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        // Without an image the wrapped renderer draws the sign unchanged.
        if (image == null) return true;

        BlockState state = sign.m_58900_();
        boolean wall;
        float yaw;
        // Wall signs take their yaw from the facing property. Standing signs multiply the rotation
        // value by 22.5, so rotation 4 gives 90 degrees. Any other block is left to the wrapped
        // renderer.
        if (state.m_60734_() instanceof WallSignBlock) {
            wall = true;
            yaw = state.m_61143_(WallSignBlock.f_58064_).m_122435_();
        } else if (state.m_60734_() instanceof StandingSignBlock) {
            wall = false;
            yaw = state.m_61143_(StandingSignBlock.f_56987_) * 22.5f;
        } else {
            return true;
        }

        for (SignImage.Batch batch : image.batches(yaw, wall, distance(sign))) {
            Mc.quads(buffers.m_6299_(((Tex) batch.texture).renderType), poseStack, batch, light);
        }
        MarumaSign.drawn(image);
        // Once an image is drawn, the wrapped renderer runs only when a player exists and its
        // m_5833_ check is true; otherwise the image replaces the sign.
        return this.mc.f_91074_ != null && this.mc.f_91074_.m_5833_();
    }

    /**
     * Straight-line distance from the camera to the block centre; a block at (10, 64, 10) seen
     * from (10.5, 64.5, 13.5) gives 3.0.
     */
    private double distance(SignBlockEntity sign) {
        Vec3 pos = this.mc.f_91063_.m_109153_().m_90583_();
        double x = sign.m_58899_().m_123341_() + 0.5 - pos.f_82479_;
        double y = sign.m_58899_().m_123342_() + 0.5 - pos.f_82480_;
        double z = sign.m_58899_().m_123343_() + 0.5 - pos.f_82481_;
        return Math.sqrt(x * x + y * y + z * z);
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public boolean m_5932_(SignBlockEntity t) {
        return true;
    }

    @Override
    public int m_142163_() {
        return 512;
    }

    @Override
    public boolean m_142756_(SignBlockEntity sign, Vec3 cameraPosition) {
        // Compares squared distances to avoid a square root. With no image the range is 64, so a
        // sign exactly 64 blocks away (4096 against 4096) is out of range.
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        double range = image == null ? 64.0 : image.viewDistance();
        double x = sign.m_58899_().m_123341_() + 0.5 - cameraPosition.f_82479_;
        double y = sign.m_58899_().m_123342_() + 0.5 - cameraPosition.f_82480_;
        double z = sign.m_58899_().m_123343_() + 0.5 - cameraPosition.f_82481_;
        return x * x + y * y + z * z < range * range;
    }
}
