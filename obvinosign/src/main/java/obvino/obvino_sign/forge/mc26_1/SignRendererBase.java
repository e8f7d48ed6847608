/*
 * Block-entity renderer for signs that wraps the original sign renderer. install replaces the
 * dispatcher's sign entry with a SignRendererWrapper around the current one. During extraction,
 * State holds the delegate's own state in inner, together with the image decoded from the sign's
 * text, the facing yaw, whether it is a wall sign, the spectator flag and the camera distance. The
 * subclass's submit then draws the vanilla sign when drawsVanilla says so, and draws the image
 * through submitImage. submitBatches is also used by SignItems to draw held items.
 */
package obvino.obvino_sign.forge.mc26_1;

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

/** Shared sign rendering base used by the sign renderer wrapper. */
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity, SignRendererBase.State> {
    private static Field renderersField;

    /**
     * Installs {@link SignBoards}, then replaces the sign entry in
     * {@link BlockEntityRenderDispatcher}'s renderer map with {@link SignRendererWrapper}
     * unless it is already wrapped.
     */
    static void install(Minecraft mc) {
        SignBoards.install(mc);
        BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
        if (dispatcher == null) return;
        if (renderersField == null) {
            // The renderer map is the first Map-typed field declared by
            // BlockEntityRenderDispatcher.
            renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
        }
        @SuppressWarnings("unchecked") Map<BlockEntityType<?>, BlockEntityRenderer> renderers =
                (Map<BlockEntityType<?>, BlockEntityRenderer>) Reflect.get(renderersField, dispatcher);
        if (renderers == null) return;
        BlockEntityRenderer current = renderers.get(Mc.SIGN);
        // Returns when there is no sign renderer or it is already one of these, so repeated calls
        // never stack wrappers.
        if (current == null || current instanceof SignRendererBase) return;
        // The replacement goes into a new map that is assigned to the field, so the previous map
        // object is left unmodified.
        Map<BlockEntityType<?>, BlockEntityRenderer> replaced = new HashMap<>(renderers);
        replaced.put(Mc.SIGN, new SignRendererWrapper(current));
        Reflect.set(renderersField, dispatcher, replaced);
    }

    /** Render state carrying the extracted image and the wrapped renderer's own state. */
    static final class State extends BlockEntityRenderState {
        /**
         * Created by the delegate in createRenderState and filled by the delegate during
         * extraction, so the vanilla sign can still be submitted from it.
         */
        BlockEntityRenderState inner;
        SignImage image;
        /**
         * Facing angle in degrees, taken from the wall facing or from the standing rotation.
         */
        float yaw;
        boolean wall;
        boolean spectator;
        /**
         * Straight-line distance from the camera to the block centre; it is passed to
         * image.batches.
         */
        double distance;
    }

    protected final BlockEntityRenderer delegate;
    private final Minecraft mc = Minecraft.getInstance();

    protected SignRendererBase(BlockEntityRenderer delegate) {
        this.delegate = delegate;
    }

    /** Render off-screen; the image mesh is culled by {@link #submitImage}. */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return 512;
    }

    /** Image signs render within the image's own view distance; others defer to the wrapped renderer. */
    @Override
    public boolean shouldRender(SignBlockEntity sign, Vec3 cam) {
        // The text is decoded on every call. Signs without an image follow the delegate's
        // visibility rule.
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        if (image == null) {
            return delegate.shouldRender(sign, cam);
        }
        // Measured from the block centre with a strict less-than, so a sign exactly at
        // viewDistance is not rendered.
        return Vec3.atCenterOf(sign.getBlockPos()).closerThan(cam, image.viewDistance());
    }

    @Override
    public State createRenderState() {
        State state = new State();
        state.inner = delegate.createRenderState();
        return state;
    }

    /** Capture the extracted image, rotation, and distance in the state-extract phase. */
    @Override
    public void extractRenderState(SignBlockEntity sign, State state, float partialTick, Vec3 cameraPos,
            ModelFeatureRenderer.CrumblingOverlay crumbling) {
        // The delegate always extracts first, so inner is valid whenever drawsVanilla is true.
        delegate.extractRenderState(sign, state.inner, partialTick, cameraPos, crumbling);
        // This fills the base fields such as blockPos and lightCoords, which submitImage reads.
        BlockEntityRenderState.extractBase(sign, state, crumbling);
        state.image = MarumaSign.sign(Mc.signText(sign));
        state.spectator = mc.player != null && mc.player.isSpectator();
        // SignBoards is told whether this sign is currently showing an image; while spectating it
        // is reported as not showing one.
        SignBoards.track(sign, state.image != null && !state.spectator);
        if (state.image == null) {
            return;
        }
        // distToCenterSqr returns a squared distance, so the square root gives blocks.
        state.distance = Math.sqrt(sign.getBlockPos().distToCenterSqr(cameraPos));
        BlockState blockState = sign.getBlockState();
        if ((Object) blockState.getBlock() instanceof WallSignBlock) {
            state.wall = true;
            state.yaw = ((Direction) blockState.getValue(WallSignBlock.FACING_2)).toYRot();
        } else if ((Object) blockState.getBlock() instanceof StandingSignBlock) {
            state.wall = false;
            // ROTATION runs from 0 to 15 in steps of 22.5 degrees; for example, a rotation of 4
            // gives 90 degrees.
            state.yaw = blockState.getValue(StandingSignBlock.ROTATION) * 22.5f;
        } else {
            // For any other sign block the image is dropped, so only the vanilla renderer draws
            // it.
            state.image = null;
        }
    }

    /**
     * Submits the MarumaSign image mesh if this state's sign is on-screen and marks the image
     * as drawn.
     */
    protected final void submitImage(State state, PoseStack pose, SubmitNodeCollector collector,
            Frustum frustum) {
        SignImage image = state.image;
        if (image == null) {
            return;
        }
        // Six values give the minimum x, y, z and the maximum x, y, z, relative to the block
        // position, for this yaw and mount type.
        float[] bound = image.bounds(state.yaw, state.wall);
        BlockPos pos = state.blockPos;
        // A null frustum skips culling and the image is always submitted.
        if (frustum != null && !frustum.isVisible(new AABB(
                pos.getX() + bound[0], pos.getY() + bound[1], pos.getZ() + bound[2],
                pos.getX() + bound[3], pos.getY() + bound[4], pos.getZ() + bound[5]))) {
            return;
        }
        submitBatches(image.batches(state.yaw, state.wall, state.distance), pose, collector, state.lightCoords);
        MarumaSign.drawn(image);
    }

    /** Shared geometry-callback body used by both the sign wrapper and item renderer. */
    static void submitBatches(SignImage.Batch[] batches, PoseStack pose, SubmitNodeCollector collector,
            int light) {
        for (SignImage.Batch batch : batches) {
            // Each batch texture must be a Tex, because its render type supplies the pipeline.
            collector.submitCustomGeometry(pose, ((Tex) batch.texture).renderType,
                    (p, buffer) -> {
                        float[] v = batch.vertices;
                        int[] c = batch.colors;
                        for (int i = 0; i < batch.vertexCount; i++) {
                            // Vertices are stored as five floats each: x, y, z, u, v.
                            int base = i * 5;
                            // A null colour array means opaque white. Colours are ARGB; for
                            // example, 0x80FF0000 gives red 255, green 0, blue 0 and alpha 128.
                            int col = (c == null) ? 0xFFFFFFFF : c[i];
                            buffer.addVertex(p, v[base], v[base + 1], v[base + 2])
                                    .setColor((col >> 16) & 0xFF, (col >> 8) & 0xFF, col & 0xFF, col >>> 24)
                                    .setUv(v[base + 3], v[base + 4])
                                    .setLight(light);
                        }
                    });
        }
    }

    /**
     * The wrapped vanilla sign renderer runs only when there is no MarumaSign image to paint
     * or while the player is spectating.
     */
    protected static boolean drawsVanilla(State state) {
        return state.image == null || state.spectator;
    }
}
