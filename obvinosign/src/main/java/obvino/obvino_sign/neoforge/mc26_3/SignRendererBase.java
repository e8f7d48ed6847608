/*
 * Replaces the renderer stored under Mc.SIGN in the block-entity dispatcher with a wrapper that
 * keeps the previous renderer as its delegate. Each frame, extractRenderState lets the delegate
 * fill its own inner state, then resolves a SignImage from the sign's text and records where it
 * sits (yaw, wall or standing, camera distance). At submit time that state decides whether the
 * vanilla pass runs, through drawsVanilla. When the image's bounds are in view, its textured
 * batches are pushed as custom geometry.
 */
package obvino.obvino_sign.neoforge.mc26_3;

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
 * Shared 3D rendering logic for {@link SignRendererWrapper}: it delegates the original vanilla
 * rendering, renders the sign image as textured batches (tracking it in {@link SignBoards})
 * and suppresses the vanilla text when an image is present.
 */
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity, SignRendererBase.State> {
    /** Per-frame snapshot: the wrapped renderer's own state plus everything {@link #submit} needs. */
    static final class State extends BlockEntityRenderState {
        /**
         * The delegate's own state, created once in createRenderState and refilled by the delegate
         * on every extract; only this inner state is handed back to the delegate.
         */
        BlockEntityRenderState inner;
        SignImage image;
        /**
         * Degrees about the vertical axis, taken from the wall facing or the standing rotation;
         * set only when an image was found.
         */
        float yaw;
        boolean wall;
        boolean spectator;
        /**
         * Straight-line distance from the camera to the block center, passed on to
         * SignImage.batches.
         */
        double distance;
    }

    protected final BlockEntityRenderer delegate;
    private final Minecraft mc = Minecraft.getInstance();
    /**
     * Looked up on the first install and reused afterwards; static, so every instance shares it.
     */
    private static Field renderersField;

    protected SignRendererBase(BlockEntityRenderer delegate) {
        this.delegate = delegate;
    }

    /** Wraps this version's sign renderer in the dispatcher's renderer map. */
    static void install(Minecraft mc) {
        SignBoards.install(mc);
        BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
        if (dispatcher == null) {
            return;
        }
        if (renderersField == null) {
            renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
        }
        Map<BlockEntityType<?>, BlockEntityRenderer> renderers = Reflect.get(renderersField, dispatcher);
        if (renderers == null) {
            return;
        }
        BlockEntityRenderer current = renderers.get(Mc.SIGN);
        // Stops a repeated install from wrapping the wrapper again, and does nothing when no
        // renderer is registered for the key.
        if (current == null || current instanceof SignRendererBase) {
            return;
        }
        // Builds a new map with the wrapper in place and writes it back through the field, so the
        // dispatcher's previous map object itself is not modified.
        Map<BlockEntityType<?>, BlockEntityRenderer> replaced = new HashMap<>(renderers);
        replaced.put(Mc.SIGN, new SignRendererWrapper(current));
        Reflect.set(renderersField, dispatcher, replaced);
    }

    @Override
    public State createRenderState() {
        State state = new State();
        state.inner = delegate.createRenderState();
        return state;
    }

    @Override
    public void extractRenderState(SignBlockEntity sign, State state, float partialTicks, Vec3 cameraPos,
            ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        // The delegate fills the inner state first; extractBase then fills this outer state's base
        // fields, such as blockPos and lightCoords, which submitImage reads later.
        delegate.extractRenderState(sign, state.inner, partialTicks, cameraPos, breakProgress);
        BlockEntityRenderState.extractBase(sign, state, breakProgress);

        state.image = MarumaSign.sign(Mc.signText(sign));
        state.spectator = mc.player != null && mc.player.isSpectator();
        // Reported for every extracted sign, including signs without an image (as false), before
        // the early return below.
        SignBoards.track(sign, state.image != null && !state.spectator);
        if (state.image == null) {
            return;
        }

        // Computed only when an image exists, because only the image batches use it.
        state.distance = Math.sqrt(sign.getBlockPos().distToCenterSqr(cameraPos));
        BlockState blockState = sign.getBlockState();
        if (blockState.getBlock() instanceof WallSignBlock) {
            state.wall = true;
            state.yaw = blockState.getValue(WallSignBlock.FACING_2).toYRot();
        } else if (blockState.getBlock() instanceof StandingSignBlock) {
            state.wall = false;
            // Standing signs have 16 rotation steps, so each step is 22.5 degrees: rotation 4
            // gives 90.
            state.yaw = blockState.getValue(StandingSignBlock.ROTATION) * 22.5f;
        } else {
            // Any other sign block gets no image, so submitImage returns early and drawsVanilla
            // lets the vanilla text draw.
            state.image = null;
        }
    }

    /** Submits the image (called from {@link #submit}, after the delegate vanilla pass). */
    protected final void submitImage(State state, PoseStack poseStack, SubmitNodeCollector collector, Frustum frustum) {
        SignImage image = state.image;
        if (image == null) {
            return;
        }

        // Frustum-cull against the image's own bounds before submitting.
        float[] bounds = image.bounds(state.yaw, state.wall);
        // bounds holds six offsets from the block corner, minimum x, y, z then maximum x, y, z;
        // when no frustum is given the image is not culled.
        BlockPos pos = state.blockPos;
        if (frustum != null && !frustum.isVisible(new AABB(
                pos.getX() + bounds[0], pos.getY() + bounds[1], pos.getZ() + bounds[2],
                pos.getX() + bounds[3], pos.getY() + bounds[4], pos.getZ() + bounds[5]))) {
            return;
        }

        submitBatches(image.batches(state.yaw, state.wall, state.distance), poseStack, collector, state.lightCoords);
        // Reached only for images that were actually submitted, not for culled ones.
        MarumaSign.drawn(image);
    }

    /** Submits textured batches as custom geometry. */
    static void submitBatches(SignImage.Batch[] batches, PoseStack poseStack, SubmitNodeCollector collector, int light) {
        for (SignImage.Batch batch : batches) {
            // Each batch becomes one custom geometry submission using its texture's render type;
            // the batch texture must be a Tex for this cast to succeed.
            collector.submitCustomGeometry(poseStack, ((Tex) batch.texture).renderType, (pose, vc) -> {
                float[] mesh = batch.vertices;
                int[] colors = batch.colors;
                for (int i = 0; i < batch.vertexCount; i++) {
                    // Each vertex takes five floats, x, y, z, u, v, so vertex 3 starts at index
                    // 15; vertices must hold at least vertexCount times five values.
                    int o = i * 5;
                    // Colors are packed ARGB and default to opaque white; 0x80FF0000 gives red
                    // 255, green 0, blue 0, alpha 128, and the unsigned shift keeps alpha from
                    // turning negative.
                    int color = colors == null ? 0xFFFFFFFF : colors[i];
                    vc.addVertex(pose, mesh[o], mesh[o + 1], mesh[o + 2])
                            .setColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, color >>> 24)
                            .setUv(mesh[o + 3], mesh[o + 4])
                            .setLight(light);
                }
            });
        }
    }

    /** No image, or spectator (vanilla invisible-sign rendering) draws the vanilla text. */
    protected static boolean drawsVanilla(State state) {
        // In spectator mode an existing image is still submitted by submitImage on top of the
        // vanilla pass.
        return state.image == null || state.spectator;
    }

    @Override
    public boolean shouldRenderOffScreen() {
        // Lets the dispatcher draw signs whose block is off screen; submitImage runs its own
        // frustum check against the image bounds instead.
        return true;
    }

    @Override
    public int getViewDistance() {
        // Outer limit in blocks; shouldRender narrows it per image.
        return 512;
    }

    @Override
    public boolean shouldRender(SignBlockEntity sign, Vec3 cameraPos) {
        // Resolves the image from the sign's current text; without one, the delegate's own check
        // decides.
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        if (image == null) {
            return delegate.shouldRender(sign, cameraPos);
        }
        // closerThan is strict: with a view distance of 64, a sign whose center is exactly 64
        // blocks away is not rendered.
        return Vec3.atCenterOf(sign.getBlockPos()).closerThan(cameraPos, image.viewDistance());
    }
}
