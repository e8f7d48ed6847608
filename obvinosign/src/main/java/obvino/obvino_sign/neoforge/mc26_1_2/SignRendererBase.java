/*
 * Wraps the existing SignBlockEntity renderer so that a SignImage can be drawn over it or instead
 * of it. install swaps the renderer under Mc.SIGN in the dispatcher's map for a wrapper, and keeps
 * the old renderer as the delegate. Each frame, extractRenderState first fills the delegate's own
 * state, held inside State, and then adds the image, yaw and camera distance. A subclass's submit
 * uses drawsVanilla to decide whether to forward to the delegate, then calls submitImage, which
 * culls against the frustum and emits the image batches as custom geometry.
 */
package obvino.obvino_sign.neoforge.mc26_1_2;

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

abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity, SignRendererBase.State> {
    /**
     * This is the Map-typed field of BlockEntityRenderDispatcher; install looks it up once and
     * reuses it on later calls.
     */
    private static Field renderersField;

    protected final BlockEntityRenderer delegate;
    private final Minecraft mc = Minecraft.getInstance();

    protected SignRendererBase(BlockEntityRenderer delegate) { this.delegate = delegate; }

    /**
     * If the renderer under Mc.SIGN is missing or is already a SignRendererBase, install returns
     * unchanged, so calling it again never wraps a wrapper.
     */
    static void install(Minecraft mc) {
        SignBoards.install(mc);
        BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
        if (dispatcher == null) return;
        if (renderersField == null) {
            renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
        }
        Map<BlockEntityType<?>, BlockEntityRenderer> renderers =
                (Map<BlockEntityType<?>, BlockEntityRenderer>) Reflect.get(renderersField, dispatcher);
        if (renderers == null) return;
        BlockEntityRenderer current = renderers.get(Mc.SIGN);
        if (current == null || current instanceof SignRendererBase) return;
        // A new HashMap holding the wrapper is written into the field, so the map object read from
        // the dispatcher itself is left unmodified.
        Map<BlockEntityType<?>, BlockEntityRenderer> replaced = new HashMap<>(renderers);
        replaced.put(Mc.SIGN, new SignRendererWrapper(current));
        Reflect.set(renderersField, dispatcher, replaced);
    }

    /**
     * inner is the delegate's own state: createRenderState creates it once and extractRenderState
     * refills it every frame.
     */
    static final class State extends BlockEntityRenderState {
        BlockEntityRenderState inner;
        SignImage image;
        float yaw;
        boolean wall;
        boolean spectator;
        double distance;
    }

    @Override
    public State createRenderState() {
        State state = new State();
        state.inner = delegate.createRenderState();
        return state;
    }

    @Override
    public void extractRenderState(SignBlockEntity sign, State state, float partialTicks,
                                   Vec3 cameraPosition, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        delegate.extractRenderState(sign, state.inner, partialTicks, cameraPosition, crumblingOverlay);
        // The outer state needs its own base fields, because submitImage reads blockPos and
        // lightCoords from state, not from inner.
        BlockEntityRenderState.extractBase(sign, state, crumblingOverlay);
        state.image = MarumaSign.sign(Mc.signText(sign));
        state.spectator = mc.player != null && mc.player.isSpectator();
        // Tracking runs before the null return, so a sign with no image, or one seen by a
        // spectator, is still reported, with false.
        SignBoards.track(sign, state.image != null && !state.spectator);
        if (state.image == null) return;
        // This is the straight-line distance from the camera to the block's centre, and it is
        // later passed to image.batches.
        state.distance = Math.sqrt(sign.getBlockPos().distToCenterSqr(cameraPosition));
        BlockState blockState = sign.getBlockState();
        if (blockState.getBlock() instanceof WallSignBlock) {
            state.wall = true;
            state.yaw = ((Direction) blockState.getValue(WallSignBlock.FACING_2)).toYRot();
        } else if (blockState.getBlock() instanceof StandingSignBlock) {
            state.wall = false;
            // ROTATION has 16 steps of 22.5 degrees each, so a value of 4 gives a yaw of 90.
            state.yaw = blockState.getValue(StandingSignBlock.ROTATION) * (360f / 16f);
        } else {
            // With no image left, drawsVanilla returns true for this state and the delegate draws
            // the sign.
            state.image = null;
        }
    }

    protected final void submitImage(State state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, Frustum frustum) {
        SignImage image = state.image;
        if (image == null) return;
        float[] bounds = image.bounds(state.yaw, state.wall);
        BlockPos pos = state.blockPos;
        // Skip boards whose world-space bounds lie outside the view frustum.
        if (frustum != null && !frustum.isVisible(new AABB(
                pos.getX() + bounds[0], pos.getY() + bounds[1], pos.getZ() + bounds[2],
                pos.getX() + bounds[3], pos.getY() + bounds[4], pos.getZ() + bounds[5]))) return;
        submitBatches(image.batches(state.yaw, state.wall, state.distance), poseStack, submitNodeCollector, state.lightCoords);
        // This is reached only for images that passed both the null check and the frustum test.
        MarumaSign.drawn(image);
    }

    /**
     * Each batch packs vertexCount vertices as five floats (x, y, z, u, v) and may carry
     * per-vertex ARGB colours. batch.texture must be a Tex, whose render type selects the texture.
     */
    static void submitBatches(SignImage.Batch[] batches, PoseStack poseStack,
                              SubmitNodeCollector submitNodeCollector, int light) {
        for (SignImage.Batch batch : batches) {
            submitNodeCollector.submitCustomGeometry(poseStack, ((Tex) batch.texture).renderType, (pose, consumer) -> {
                float[] mesh = batch.vertices;
                int[] colors = batch.colors;
                for (int i = 0; i < batch.vertexCount; i++) {
                    int o = i * 5;
                    // With no colours, -1 gives 255 on every channel. For 0x80FF0000 the shifts
                    // give red 255, green 0, blue 0 and alpha 128; the unsigned shift keeps alpha
                    // from going negative.
                    int color = colors == null ? -1 : colors[i];
                    consumer.addVertex(pose, mesh[o], mesh[o + 1], mesh[o + 2])
                            .setColor((color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff, color >>> 24)
                            .setUv(mesh[o + 3], mesh[o + 4])
                            .setLight(light);
                }
            });
        }
    }

    protected static boolean drawsVanilla(State state) {
        return state.image == null || state.spectator;
    }

    @Override
    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public int getViewDistance() {
        return 512;
    }

    @Override
    public boolean shouldRender(SignBlockEntity blockEntity, Vec3 cameraPosition) {
        // A sign with an image is drawn within the image's own view distance of the block centre;
        // any other sign follows the delegate's rule.
        SignImage image = MarumaSign.sign(Mc.signText(blockEntity));
        if (image == null) return delegate.shouldRender(blockEntity, cameraPosition);
        return Vec3.atCenterOf(blockEntity.getBlockPos()).closerThan(cameraPosition, image.viewDistance());
    }
}
