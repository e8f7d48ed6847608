package obvino.obvino_sign.adapter;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Wraps a sign renderer so that a sign whose text resolves to an image draws the image, while
 * other signs fall back to the wrapped renderer.
 */
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity, SignRendererBase.State> {

    /** Render state: vanilla's own state plus the parameters needed to draw the image. */
    static final class State extends BlockEntityRenderState {
        /**
         * Vanilla's own state, filled by the delegate and handed back to it unchanged when vanilla
         * draws.
         */
        BlockEntityRenderState inner;

        /** The image to draw this frame, or null → vanilla draws. Set in extractRenderState. */
        SignImage image;
        /**
         * Degrees around Y, passed with wall to the image for bounds and geometry.
         */
        float yaw;
        boolean wall;
        /** Whether the local player is in spectator mode; vanilla drawing stays on then. */
        boolean spectator;
        /**
         * Camera-to-block-centre distance in blocks; only set when an image is present.
         */
        double distance;
    }

    /** The dispatcher's renderer map field, found by its type. */
    private static Field renderersField;

    protected final BlockEntityRenderer<SignBlockEntity, BlockEntityRenderState> delegate;
    private final Minecraft mc = Minecraft.getInstance();

    protected SignRendererBase(BlockEntityRenderer<SignBlockEntity, BlockEntityRenderState> delegate) {
        this.delegate = delegate;
    }

    /**
     * Replaces the dispatcher's sign renderer with a wrapper around it. The renderer map is
     * located by its field type and swapped for a copy, so it does not depend on field names.
     */
    static void install(Minecraft mc) {
        SignBoards.install(mc);
        var dispatcher = mc.getBlockEntityRenderDispatcher();
        if (dispatcher == null) return;
        // Looked up once and cached for later installs.
        if (renderersField == null) {
            renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
        }
        @SuppressWarnings("unchecked")
        Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> current = (Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>>) Reflect.get(renderersField, dispatcher);
        if (current == null) return;
        BlockEntityRenderer<?, ?> existing = current.get(Mc.SIGN);
        // Skips an already wrapped renderer, so calling install again never wraps a wrapper.
        if (existing == null || existing instanceof SignRendererBase) return;
        @SuppressWarnings("unchecked")
        var sign = (BlockEntityRenderer<SignBlockEntity, BlockEntityRenderState>) existing;
        // A copy is swapped in rather than editing the dispatcher's map in place.
        var swapped = new HashMap<BlockEntityType<?>, BlockEntityRenderer<?, ?>>(current);
        swapped.put(Mc.SIGN, new SignRendererWrapper(sign));
        Reflect.set(renderersField, dispatcher, swapped);
    }

    @Override
    public State createRenderState() {
        var s = new State();
        s.inner = delegate.createRenderState();
        return s;
    }

    @Override
    public void extractRenderState(SignBlockEntity sign, State state, float partialTicks, Vec3 camera,
                                   ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        delegate.extractRenderState(sign, state.inner, partialTicks, camera, breakProgress);
        // Fills blockPos and lightCoords, which submitImage reads.
        BlockEntityRenderState.extractBase(sign, state, breakProgress);
        state.image = MarumaSign.sign(Mc.signText(sign));
        state.spectator = mc.player != null && mc.player.isSpectator();
        // Runs before the null return, so signs without a drawn image are tracked as false too.
        SignBoards.track(sign, state.image != null && !state.spectator);
        if (state.image == null) return;
        state.distance = Math.sqrt(sign.getBlockPos().distToCenterSqr(camera));
        BlockState block = sign.getBlockState();
        if (block.getBlock() instanceof WallSignBlock) {
            state.wall = true;
            state.yaw = block.getValue(WallSignBlock.FACING).toYRot();
        } else if (block.getBlock() instanceof StandingSignBlock) {
            state.wall = false;
            // ROTATION has 16 steps of 22.5 degrees; for example, 4 gives 90.
            state.yaw = block.getValue(StandingSignBlock.ROTATION) * 22.5f;
        } else {
            state.image = null; // hanging signs etc. — vanilla draws text as before
        }
    }

    /** Submit the image from extracted parameters, skipping it when outside the frustum. */
    protected final void submitImage(State state, PoseStack poseStack, SubmitNodeCollector nodes, Frustum frustum) {
        SignImage image = state.image;
        if (image == null) return;
        // Six offsets from the block origin: min x, y, z, then max x, y, z.
        float[] b = image.bounds(state.yaw, state.wall);
        BlockPos pos = state.blockPos;
        // A null frustum disables culling.
        if (frustum != null && !frustum.isVisible(new AABB(pos.getX() + b[0], pos.getY() + b[1], pos.getZ() + b[2],
                pos.getX() + b[3], pos.getY() + b[4], pos.getZ() + b[5]))) {
            return;
        }
        SignImage.Batch[] batches = image.batches(state.yaw, state.wall, state.distance);
        submitBatches(batches, poseStack, nodes, state.lightCoords);
        // Reported only for images that passed the frustum test.
        MarumaSign.drawn(image);
    }

    /**
     * Submit prepared batches. Each vertex is five floats (x, y, z, u, v); vertices are white
     * unless the batch carries colors.
     */
    static void submitBatches(SignImage.Batch[] batches, PoseStack poseStack, SubmitNodeCollector nodes, int light) {
        for (SignImage.Batch batch : batches) {
            nodes.submitCustomGeometry(poseStack, ((Tex) batch.texture).renderType, (pose, vc) -> {
                float[] v = batch.vertices;
                int[] colors = batch.colors;
                for (int i = 0; i < batch.vertexCount; i++) {
                    // Five floats per vertex, so vertex 2 starts at offset 10.
                    int o = i * 5;
                    // -1 is 0xFFFFFFFF, opaque white.
                    int color = colors == null ? -1 : colors[i];
                    // The unsigned shift keeps alpha in 0..255.
                    vc.addVertex(pose, v[o], v[o + 1], v[o + 2])
                            .setColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, color >>> 24)
                            .setUv(v[o + 3], v[o + 4])
                            .setLight(light);
                }
            });
        }
    }

    /** Whether vanilla sign rendering runs: with no image, or in spectator mode. */
    protected static boolean drawsVanilla(State state) {
        return state.image == null || state.spectator;
    }

    @Override
    public boolean shouldRenderOffScreen() {
        // Images can reach past the sign's block, so culling is left to the bounds test in
        // submitImage.
        return true;
    }

    @Override
    public int getViewDistance() {
        // Upper limit only; shouldRender applies each image's own view distance.
        return 512;
    }

    @Override
    public boolean shouldRender(SignBlockEntity sign, Vec3 camera) {
        // This is the same lookup as in extractRenderState, so both agree on whether an image
        // replaces the sign.
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        if (image == null) return delegate.shouldRender(sign, camera);
        return Vec3.atCenterOf(sign.getBlockPos()).closerThan(camera, image.viewDistance());
    }

}
