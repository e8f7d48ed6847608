/*
 * Puts a wrapper around the sign block entity renderer and draws a sign's image in place of, or
 * beside, the vanilla sign. install swaps the wrapper into the render dispatcher's renderer map.
 * Each frame, extractRenderState fills the delegate's own state plus the image, facing and camera
 * distance. submitImage then culls the image by its bounds and submits its textured batches. A
 * sign whose text yields no image, or whose block is neither a wall nor a standing sign, keeps
 * image null and goes only through the delegate.
 */
package obvino.obvino_sign.forge.mc26_1_2;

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
 * Replaces the game's sign block entity renderer by wrapping it.
 *
 * <p>A sign without an image keeps the vanilla rendering.
 */
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity, SignRendererBase.State> {

    /**
     * Per-sign frame state. inner is the delegate's own state, so the vanilla sign can still be
     * drawn. A null image means nothing extra is drawn, and yaw, wall and distance are only filled
     * when image is set.
     */
    static final class State extends BlockEntityRenderState {
        BlockEntityRenderState inner;
        SignImage image;
        float yaw;
        boolean wall;
        boolean spectator;
        double distance;
    }

    protected final BlockEntityRenderer delegate;
    private final Minecraft mc = Minecraft.getInstance();

    protected SignRendererBase(BlockEntityRenderer delegate) {
        this.delegate = delegate;
    }

    private static Field renderersField;

    static void install(Minecraft mc) {
        SignBoards.install(mc);
        BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
        if (dispatcher == null) {
            return;
        }
        if (renderersField == null) {
            renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
        }
        @SuppressWarnings("unchecked")
        Map<BlockEntityType<?>, BlockEntityRenderer> renderers =
                (Map<BlockEntityType<?>, BlockEntityRenderer>) Reflect.get(renderersField, dispatcher);
        if (renderers == null) {
            return;
        }
        // A renderer that is already a SignRendererBase means install ran before, so returning
        // here keeps the wrapper from wrapping itself.
        BlockEntityRenderer current = renderers.get(Mc.SIGN);
        if (current == null || current instanceof SignRendererBase) {
            return;
        }
        // The wrapper goes into a copy that then replaces the field, so the map the dispatcher
        // held is left unchanged.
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
        // Fills the outer state's base fields; submitImage reads blockPos and lightCoords from
        // them.
        BlockEntityRenderState.extractBase(sign, state, breakProgress);
        state.image = MarumaSign.sign(Mc.signText(sign));
        state.spectator = mc.player != null && mc.player.isSpectator();
        // Called before the early return, so signs without an image, or seen by a spectator, are
        // tracked with false.
        SignBoards.track(sign, state.image != null && !state.spectator);
        if (state.image == null) {
            return;
        }
        state.distance = Math.sqrt(sign.getBlockPos().distToCenterSqr(cameraPosition));
        BlockState blockState = sign.getBlockState();
        if (blockState.getBlock() instanceof WallSignBlock) {
            state.wall = true;
            state.yaw = blockState.getValue(WallSignBlock.FACING).toYRot();
        } else if (blockState.getBlock() instanceof StandingSignBlock) {
            state.wall = false;
            // ROTATION counts sixteen steps of 22.5 degrees, so rotation 4 gives a yaw of 90.
            state.yaw = blockState.getValue(StandingSignBlock.ROTATION) * 22.5F;
        } else {
            // Any other block gives no yaw to place the image with, so the sign falls back to
            // vanilla only.
            state.image = null;
        }
    }

    protected final void submitImage(State state, PoseStack poseStack, SubmitNodeCollector collector, Frustum frustum) {
        SignImage image = state.image;
        if (image == null) {
            return;
        }
        // bounds holds two opposite corners of the image's box relative to the block, x, y, z in
        // entries 0 to 2 and 3 to 5. A null frustum skips the culling test.
        float[] bounds = image.bounds(state.yaw, state.wall);
        BlockPos pos = state.blockPos;
        if (frustum != null && !frustum.isVisible(new AABB(
                pos.getX() + bounds[0], pos.getY() + bounds[1], pos.getZ() + bounds[2],
                pos.getX() + bounds[3], pos.getY() + bounds[4], pos.getZ() + bounds[5]))) {
            return;
        }
        submitBatches(image.batches(state.yaw, state.wall, state.distance), poseStack, collector, state.lightCoords);
        // Reached only when the image passed culling and its batches were submitted.
        MarumaSign.drawn(image);
    }

    static void submitBatches(SignImage.Batch[] batches, PoseStack poseStack, SubmitNodeCollector collector,
                              int light) {
        for (SignImage.Batch batch : batches) {
            collector.submitCustomGeometry(poseStack, ((Tex) batch.texture).renderType, (pose, vertices) -> {
                float[] mesh = batch.vertices;
                int[] colors = batch.colors;
                for (int i = 0; i < batch.vertexCount; i++) {
                    int o = i * 5;
                    // Vertices pack five floats each (x, y, z, u, v), and colors are packed ARGB,
                    // with a missing array giving -1, opaque white. The >>> keeps alpha unsigned,
                    // so 0x80FF0000 gives red 255, green 0, blue 0, alpha 128.
                    int color = colors == null ? -1 : colors[i];
                    vertices.addVertex(pose, mesh[o], mesh[o + 1], mesh[o + 2])
                            .setColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, color >>> 24)
                            .setUv(mesh[o + 3], mesh[o + 4])
                            .setLight(light);
                }
            });
        }
    }

    /**
     * Whether the vanilla renderer draws this sign: when it has no image, or the
     * player is a spectator.
     */
    protected static boolean drawsVanilla(State state) {
        return state.image == null || state.spectator;
    }

    @Override
    public boolean shouldRenderOffScreen() {
        // Returning true lets the sign through even when its block is outside the view;
        // submitImage does its own culling with the image's bounds.
        return true;
    }

    @Override
    public int getViewDistance() {
        return 512;
    }

    @Override
    public boolean shouldRender(SignBlockEntity sign, Vec3 cameraPosition) {
        // The image is looked up again from the sign's text because this check gets no render
        // state. With an image, the limit is the image's own view distance from the block centre.
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        if (image == null) {
            return delegate.shouldRender(sign, cameraPosition);
        }
        return Vec3.atCenterOf(sign.getBlockPos()).closerThan(cameraPosition, image.viewDistance());
    }
}
