/*
 * Takes the sign renderer's place in the BlockEntityRenderDispatcher's renderer map and wraps it.
 * Adapter calls install on every tick, and it swaps in a copied map whose sign entry is a
 * SignRendererWrapper around the current renderer. For each sign, extractRenderState fills the
 * wrapped renderer's own state in State.inner and adds the image for the sign's eight lines, its
 * yaw, a wall flag, the camera distance and whether the player is a spectator. Subclasses use
 * drawsVanilla and submitImage to choose between the vanilla sign and the image. SignItems uses
 * submitBatches to draw images on items.
 */
package obvino.obvino_sign.forge.mc1_21_10;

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
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Wraps the game's sign renderer and draws sign images in its place. */
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity, SignRendererBase.State> {
    /**
     * Found on the first install and reused on later ticks.
     */
    private static Field renderersField;

    /** The wrapped renderer's own state plus what is needed to draw the sign image. */
    static final class State extends BlockEntityRenderState {
        /**
         * The wrapped renderer's own state, created together with the outer one in
         * createRenderState.
         */
        BlockEntityRenderState inner;
        SignImage image;
        float yaw;
        boolean wall;
        boolean spectator;
        double distance;
    }

    /**
     * A raw type, because the wrapped renderer works on its own state type, not State.
     */
    protected final BlockEntityRenderer delegate;
    private final Minecraft mc = Minecraft.getInstance();

    protected SignRendererBase(BlockEntityRenderer delegate) {
        this.delegate = delegate;
    }

    /**
     * Replaces the sign renderer in the dispatcher's map with a wrapper around it. Called every
     * tick; does nothing once the wrapper is in place.
     */
    static void install(Minecraft mc) {
        // SignBoards.install runs on every tick, even when no dispatcher exists yet.
        SignBoards.install(mc);
        BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
        if (dispatcher == null) {
            return;
        }
        if (renderersField == null) {
            // The first Map-typed field of the dispatcher is taken as the renderer map.
            renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
        }
        Map<BlockEntityType<?>, BlockEntityRenderer> renderers =
                (Map<BlockEntityType<?>, BlockEntityRenderer>) Reflect.get(renderersField, dispatcher);
        if (renderers == null) {
            return;
        }
        BlockEntityRenderer current = renderers.get(Mc.SIGN);
        // Nothing to wrap, or already wrapped.
        if (current == null || current instanceof SignRendererBase) {
            return;
        }
        // The copy is written back with a single field assignment, leaving the old map object
        // unchanged.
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
    public void extractRenderState(SignBlockEntity sign, State state, float partialTicks, Vec3 cameraPosition,
            ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        delegate.extractRenderState(sign, state.inner, partialTicks, cameraPosition, breakProgress);
        // Fills the outer state's base fields, including blockPos and lightCoords, which
        // submitImage reads.
        BlockEntityRenderState.extractBase(sign, state, breakProgress);
        state.image = MarumaSign.sign(Mc.signText(sign));
        state.spectator = mc.player != null && mc.player.isSpectator();
        // Spectators count as not hiding the sign, matching drawsVanilla, which draws the vanilla
        // sign for them.
        SignBoards.track(sign, state.image != null && !state.spectator);
        if (state.image == null) {
            return;
        }
        // Straight-line distance from the camera to the block centre, passed to image.batches.
        state.distance = Math.sqrt(sign.getBlockPos().distToCenterSqr(cameraPosition));
        BlockState blockState = sign.getBlockState();
        if (blockState.getBlock() instanceof WallSignBlock) {
            state.wall = true;
            state.yaw = blockState.getValue(WallSignBlock.FACING).toYRot();
        } else if (blockState.getBlock() instanceof StandingSignBlock) {
            state.wall = false;
            // Sixteen rotation steps of 22.5 degrees cover a full turn, so ROTATION 4 gives a yaw
            // of 90.
            state.yaw = ((Integer) blockState.getValue(StandingSignBlock.ROTATION)) * 22.5f;
        } else {
            // Any other sign block gets no image, so drawsVanilla returns true and the wrapped
            // renderer draws it.
            state.image = null;
        }
    }

    /** Submits the sign image, skipping it when its bounds are outside the frustum. */
    protected final void submitImage(State state, PoseStack poseStack, SubmitNodeCollector collector, Frustum frustum) {
        SignImage image = state.image;
        if (image == null) {
            return;
        }
        // Six offsets from the block position, minimum x, y, z then maximum x, y, z, which build
        // the box tested against the frustum.
        float[] bounds = image.bounds(state.yaw, state.wall);
        BlockPos pos = state.blockPos;
        if (frustum != null && !frustum.isVisible(new AABB(pos.getX() + bounds[0], pos.getY() + bounds[1],
                pos.getZ() + bounds[2], pos.getX() + bounds[3], pos.getY() + bounds[4], pos.getZ() + bounds[5]))) {
            return;
        }
        submitBatches(image.batches(state.yaw, state.wall, state.distance), poseStack, collector, state.lightCoords);
        MarumaSign.drawn(image);
    }

    /** Submits each batch as custom geometry; vertices are five floats: x, y, z, u, v. */
    static void submitBatches(SignImage.Batch[] batches, PoseStack poseStack, SubmitNodeCollector collector, int light) {
        for (SignImage.Batch batch : batches) {
            // Each batch's texture must be a Tex, because its render type comes from there.
            collector.submitCustomGeometry(poseStack, ((Tex) batch.texture).renderType, (pose, vertices) -> {
                float[] mesh = batch.vertices;
                int[] colors = batch.colors;
                for (int i = 0; i < batch.vertexCount; i++) {
                    // Each vertex takes five floats, so vertex 2 starts at mesh[10].
                    int o = i * 5;
                    // Null colors give -1, which is opaque white. A color of 0x80FF0000 gives red
                    // 255, green 0, blue 0, and alpha 128 because the shift by 24 is unsigned.
                    int color = colors == null ? -1 : colors[i];
                    vertices.addVertex(pose, mesh[o], mesh[o + 1], mesh[o + 2])
                            .setColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, color >>> 24)
                            .setUv(mesh[o + 3], mesh[o + 4])
                            .setLight(light);
                }
            });
        }
    }

    /** Whether the vanilla sign is drawn instead of an image. */
    protected static boolean drawsVanilla(State state) {
        return state.image == null || state.spectator;
    }

    /**
     * Always true, so signs are kept even when their block is off screen.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        // Signs are kept up to 512 blocks away.
        return 512;
    }

    @Override
    public boolean shouldRender(SignBlockEntity sign, Vec3 cameraPosition) {
        // Looks the image up again, apart from extractRenderState. Signs with an image use the
        // image's own view distance from the block centre, and all others defer to the wrapped
        // renderer.
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        if (image == null) {
            return delegate.shouldRender(sign, cameraPosition);
        }
        return Vec3.atCenterOf(sign.getBlockPos()).closerThan(cameraPosition, image.viewDistance());
    }
}
