/*
 * Wraps the vanilla sign block-entity renderer so signs whose text maps to a sign image draw that
 * image. install runs every tick: it replaces the sign entry in the dispatcher's renderer map with
 * a SignRendererWrapper around the current renderer, and stops once a wrapper is in place. During
 * the extract phase the delegate fills its own inner state first, then this class fills in the
 * image, yaw, wall flag, spectator flag and distance. submitImage culls the image by its own
 * bounds and emits its batches, and drawsVanilla tells subclasses when to draw the vanilla sign as
 * well.
 */
package obvino.obvino_sign.neoforge.mc26_1_1;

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

/** Shared sign-drawing logic for the 26.x sign {@link BlockEntityRenderer}. */
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity, SignRendererBase.State> {
    /**
     * The wrapped vanilla renderer. It fills State.inner, and shouldRender defers to it for signs
     * that have no image.
     */
    protected final BlockEntityRenderer delegate;
    private final Minecraft mc = Minecraft.getInstance();

    protected SignRendererBase(BlockEntityRenderer delegate) {
        this.delegate = delegate;
    }

    private static Field renderersField;

    /** Replaces the dispatcher's sign renderer with a {@link SignRendererWrapper}. */
    static void install(Minecraft mc) {
        SignBoards.install(mc);
        BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
        if (dispatcher == null) {
            return;
        }
        // The dispatcher's Map-typed field is found once and cached.
        if (renderersField == null) {
            renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
        }
        @SuppressWarnings("unchecked")
        Map<BlockEntityType<?>, BlockEntityRenderer> map =
                (Map<BlockEntityType<?>, BlockEntityRenderer>) Reflect.get(renderersField, dispatcher);
        if (map == null) {
            return;
        }
        BlockEntityRenderer current = map.get(Mc.SIGN);
        // Wraps only when the entry is not already one of these renderers, so calling this every
        // tick never stacks wrappers. The map is copied and the field is set to the copy rather
        // than being changed in place.
        if (current != null && !(current instanceof SignRendererBase)) {
            Map<BlockEntityType<?>, BlockEntityRenderer> replaced = new HashMap<>(map);
            replaced.put(Mc.SIGN, new SignRendererWrapper(current));
            Reflect.set(renderersField, dispatcher, replaced);
            return;
        }
    }

    /** State container that captures the sign info during the extract phase. */
    static final class State extends BlockEntityRenderState {
        /** The wrapped vanilla sign's render state. */
        BlockEntityRenderState inner;
        /**
         * When null, nothing custom is drawn and drawsVanilla returns true.
         */
        SignImage image;
        /**
         * Rotation in degrees around the vertical axis, taken from the block state in
         * extractRenderState.
         */
        float yaw;
        boolean wall;
        boolean spectator;
        /**
         * Distance from the camera to the block center in blocks, passed to SignImage.batches.
         */
        double distance;
    }

    @Override
    public State createRenderState() {
        State state = new State();
        // Each outer state carries its own delegate state, so the vanilla extract and draw have a
        // target of their own.
        state.inner = delegate.createRenderState();
        return state;
    }

    @Override
    public void extractRenderState(
            SignBlockEntity sign,
            State state,
            float partialTick,
            Vec3 cameraPos,
            ModelFeatureRenderer.CrumblingOverlay crumbling) {
        // Let the wrapped vanilla renderer extract its own state first.
        delegate.extractRenderState(sign, state.inner, partialTick, cameraPos, crumbling);
        // Fills the base fields of the outer state, such as block position and light, which
        // submitImage reads.
        BlockEntityRenderState.extractBase(sign, state, crumbling);
        state.image = MarumaSign.sign(Mc.signText(sign));
        state.spectator = mc.player != null && mc.player.isSpectator();
        // A sign counts as managed only when it has an image and the viewer is not a spectator.
        SignBoards.track(sign, state.image != null && !state.spectator);
        if (state.image == null) {
            return;
        }
        // Square root of the squared distance: a center 3 blocks away on x and 4 on z gives 5.0.
        state.distance = Math.sqrt(sign.getBlockPos().distToCenterSqr(cameraPos));
        BlockState block = sign.getBlockState();
        if (block.getBlock() instanceof WallSignBlock) {
            state.wall = true;
            state.yaw = block.getValue(WallSignBlock.FACING).toYRot();
        } else if (block.getBlock() instanceof StandingSignBlock) {
            state.wall = false;
            // The standing rotation value from 0 to 15 is multiplied by 22.5, so rotation 4 gives
            // 90 degrees and rotation 15 gives 337.5.
            state.yaw = block.getValue(StandingSignBlock.ROTATION) * 22.5F;
        } else {
            state.image = null; // other sign kinds keep their own look
        }
    }

    /** Submits the state's sign image. */
    protected final void submitImage(
            State state, PoseStack pose, SubmitNodeCollector submit, Frustum frustum) {
        SignImage image = state.image;
        if (image == null) {
            return;
        }
        // Cull against the sign image's own bounds, which can reach beyond its block.
        float[] b = image.bounds(state.yaw, state.wall);
        // The six bounds are offsets from the block position in min x, y, z and then max x, y, z
        // order. With position (10,64,-5) and bounds {-1,0,0,2,3,1}, the tested box runs from
        // (9,64,-5) to (12,67,-4). A null frustum skips culling.
        BlockPos pos = state.blockPos;
        if (frustum != null && !frustum.isVisible(new AABB(pos.getX() + b[0], pos.getY() + b[1],
                pos.getZ() + b[2], pos.getX() + b[3], pos.getY() + b[4], pos.getZ() + b[5]))) {
            return;
        }
        submitBatches(image.batches(state.yaw, state.wall, state.distance), pose, submit,
                state.lightCoords);
        MarumaSign.drawn(image);
    }

    /** Submits the batches as custom geometry. */
    static void submitBatches(
            SignImage.Batch[] batches, PoseStack pose, SubmitNodeCollector submit, int light) {
        // Each batch becomes one custom geometry submission using its Tex's render type. Vertices
        // are packed five floats each, as x, y, z, u, v. Colors are ARGB ints, and a null color
        // array means -1, opaque white. For example, 0x80FF0000 gives red 255, green 0, blue 0 and
        // alpha 128, the alpha taken with an unsigned shift. Every vertex gets the same light
        // value.
        for (SignImage.Batch b : batches) {
            submit.submitCustomGeometry(
                    pose,
                    ((Tex) b.texture).renderType,
                    (p, vc) -> {
                        float[] v = b.vertices;
                        int[] cols = b.colors;
                        for (int i = 0; i < b.vertexCount; ++i) {
                            int k = i * 5;
                            int a = cols == null ? -1 : cols[i];
                            vc.addVertex(p, v[k], v[k + 1], v[k + 2])
                                    .setColor((a >> 16) & 0xFF, (a >> 8) & 0xFF, a & 0xFF, a >>> 24)
                                    .setUv(v[k + 3], v[k + 4])
                                    .setLight(light);
                        }
                    });
        }
    }

    /** True when the original vanilla sign should be drawn too (no image, or spectator). */
    protected static boolean drawsVanilla(State state) {
        // Spectators see the vanilla sign even when an image exists.
        return state.image == null || state.spectator;
    }

    /**
     * Together with the 512-block view distance, this lets an image that reaches past its block
     * still be drawn when the block itself is out of view.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return 512;
    }

    @Override
    public boolean shouldRender(SignBlockEntity sign, Vec3 cameraPos) {
        // With an image, the sign renders only when the block center is closer to the camera than
        // the image's own view distance. Otherwise the vanilla rule decides.
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        if (image == null) {
            return delegate.shouldRender(sign, cameraPos);
        }
        return Vec3.atCenterOf(sign.getBlockPos()).closerThan(cameraPos, image.viewDistance());
    }
}
