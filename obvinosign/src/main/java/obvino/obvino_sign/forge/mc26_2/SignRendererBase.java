package obvino.obvino_sign.forge.mc26_2;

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
 * Shared half of the sign renderer wrapper. A sign without an image is forwarded to the vanilla
 * delegate unchanged.
 */
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity, SignRendererBase.State> {
    /** Extracted per-frame render data for one sign: the vanilla state with the image resolved beside it. */
    static final class State extends BlockEntityRenderState {
        /** The vanilla sign state, populated by the delegate's own extract. */
        BlockEntityRenderState inner;
        /** The sign's rendered image, or {@code null} when the sign is drawn by vanilla alone. */
        SignImage image;
        /** Yaw in degrees. */
        float yaw;
        /**
         * True for a wall sign, false for a standing one; passed with yaw to the image's bounds
         * and batches.
         */
        boolean wall;
        /** Whether the viewer is a spectator; the vanilla sign is then drawn as well. */
        boolean spectator;
        /** Camera-to-sign distance in blocks. */
        double distance;
    }

    /**
     * Resolved once, on the first install, as the dispatcher's field of type Map.
     */
    private static Field renderersField;

    protected final BlockEntityRenderer delegate;
    private final Minecraft mc = Minecraft.getInstance();

    protected SignRendererBase(BlockEntityRenderer delegate) {
        this.delegate = delegate;
    }

    /**
     * Installs the wrapper over the dispatcher's sign renderer, replacing the renderer map by a copy
     * that holds the wrapper.
     */
    static void install(Minecraft mc) {
        // Runs before the dispatcher checks, so it happens even when the sign renderer cannot be
        // wrapped.
        SignBoards.install(mc);
        BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
        if (dispatcher == null) {
            return;
        }
        if (renderersField == null) {
            renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
        }
        Map<BlockEntityType<?>, BlockEntityRenderer> renderers = (Map) Reflect.get(renderersField, dispatcher);
        if (renderers == null) {
            return;
        }
        BlockEntityRenderer current = renderers.get(Mc.SIGN);
        // The instanceof check keeps a repeated install from wrapping the wrapper. A missing sign
        // renderer is left alone.
        if (current != null && !(current instanceof SignRendererBase)) {
            // The dispatcher's own map is not written to. A copy holding the wrapper is set into
            // the field instead.
            Map<BlockEntityType<?>, BlockEntityRenderer> replaced = new HashMap<>(renderers);
            replaced.put(Mc.SIGN, new SignRendererWrapper(current));
            Reflect.set(renderersField, dispatcher, replaced);
        }
    }

    @Override
    public State createRenderState() {
        State state = new State();
        // The delegate's state is nested so it can be handed back to the delegate unchanged.
        state.inner = delegate.createRenderState();
        return state;
    }

    @Override
    public void extractRenderState(SignBlockEntity sign, State state, float partialTicks, Vec3 cameraPos,
            ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        // The delegate fills its state first, so the vanilla draw is ready whether or not an image
        // is found.
        delegate.extractRenderState(sign, state.inner, partialTicks, cameraPos, breakProgress);
        // Fills blockPos and lightCoords on the outer state, which submitImage reads.
        BlockEntityRenderState.extractBase(sign, state, breakProgress);
        state.image = MarumaSign.sign(Mc.signText(sign));
        state.spectator = mc.player != null && mc.player.isSpectator();
        // Only signs that show an image to a non-spectator are tracked as boards.
        SignBoards.track(sign, state.image != null && !state.spectator);
        if (state.image == null) {
            return;
        }
        // Measured to the block centre. A squared distance of 100 gives 10 blocks.
        state.distance = Math.sqrt(sign.getBlockPos().distToCenterSqr(cameraPos));
        BlockState blockState = sign.getBlockState();
        if (blockState.getBlock() instanceof WallSignBlock) {
            state.wall = true;
            state.yaw = ((Direction) blockState.getValue(WallSignBlock.FACING_2)).toYRot();
        } else if (blockState.getBlock() instanceof StandingSignBlock) {
            state.wall = false;
            // ROTATION counts sixteenths of a turn, so 4 gives 90 degrees.
            state.yaw = blockState.getValue(StandingSignBlock.ROTATION) * 22.5F;
        } else {
            // A sign block we cannot place — defer entirely to vanilla.
            state.image = null;
        }
    }

    /** Submits the image geometry for a sign the caller has already decided to draw. */
    protected final void submitImage(State state, PoseStack poseStack, SubmitNodeCollector collector,
            Frustum frustum) {
        SignImage image = state.image;
        if (image == null) {
            return;
        }
        // Skip the mesh build when the image's bounds lie outside the frustum.
        float[] bounds = image.bounds(state.yaw, state.wall);
        BlockPos pos = state.blockPos;
        // bounds holds min x, y, z then max x, y, z as offsets from the block position. A null
        // frustum skips the test.
        if (frustum != null && !frustum.isVisible(new AABB(
                pos.getX() + bounds[0], pos.getY() + bounds[1], pos.getZ() + bounds[2],
                pos.getX() + bounds[3], pos.getY() + bounds[4], pos.getZ() + bounds[5]))) {
            return;
        }
        submitBatches(image.batches(state.yaw, state.wall, state.distance), poseStack, collector, state.lightCoords);
        // Reported only after submission, so culled images are not counted as drawn.
        MarumaSign.drawn(image);
    }

    /** Feeds each baked batch to the collector as one literal-vertex custom-geometry node. */
    static void submitBatches(SignImage.Batch[] batches, PoseStack poseStack,
            SubmitNodeCollector collector, int light) {
        for (SignImage.Batch batch : batches) {
            // Every batch texture must be a Tex, or the cast fails.
            collector.submitCustomGeometry(poseStack, ((Tex) batch.texture).renderType, (pose, vertices) -> {
                float[] mesh = batch.vertices;
                int[] colors = batch.colors;
                for (int i = 0; i < batch.vertexCount; i++) {
                    // Each vertex takes five floats: x, y, z, u, v. Vertex 3 starts at index 15.
                    int o = i * 5;
                    // Without per-vertex colors the vertex is opaque white.
                    int argb = colors == null ? 0xFFFFFFFF : colors[i];
                    // The unsigned shift keeps alpha in 0..255. For example, 0x80FF0000 gives
                    // alpha 128 and red 255.
                    vertices.addVertex(pose, mesh[o], mesh[o + 1], mesh[o + 2])
                            .setColor(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24)
                            .setUv(mesh[o + 3], mesh[o + 4])
                            .setLight(light);
                }
            });
        }
    }

    /** Whether the vanilla sign draw belongs beneath the image (or alone, for passthrough signs). */
    protected static boolean drawsVanilla(State state) {
        // A spectator sees the vanilla sign beneath the image.
        return state.image == null || state.spectator;
    }

    /**
     * Skips culling by the block's own bounds. submitImage tests the image's bounds instead.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    /**
     * In blocks. shouldRender applies each image's own view distance.
     */
    public int getViewDistance() {
        return 512;
    }

    @Override
    public boolean shouldRender(SignBlockEntity sign, Vec3 cameraPos) {
        // The image may reach farther than the sign block implies — cull by the image's own view
        // distance, so such signs are not culled before they would render.
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        if (image == null) {
            return delegate.shouldRender(sign, cameraPos);
        }
        // A strict comparison, so a sign exactly at the view distance is culled.
        return Vec3.atCenterOf(sign.getBlockPos()).closerThan(cameraPos, image.viewDistance());
    }
}
