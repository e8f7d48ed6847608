/*
 * Replaces the game's sign block-entity renderer with one that draws a sign's SignImage as
 * textured geometry and uses the wrapped renderer for the ordinary sign. install swaps the sign
 * entry in the dispatcher's renderer map through reflection. For each sign, extractRenderState
 * fills both the wrapped renderer's own state and this class's State with the image, orientation
 * and camera distance. submitImage then culls the image's box against the frustum and submits its
 * vertex batches.
 */
package obvino.obvino_sign.neoforge.mc26_1;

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
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity, SignRendererBase.State> {
    /**
     * Carries the wrapped renderer's state in inner so it can be handed back to that renderer. A
     * null image means there is nothing extra to draw.
     */
    static final class State extends BlockEntityRenderState {
        BlockEntityRenderState inner;
        SignImage image;
        float yaw;
        boolean wall;
        boolean spectator;
        /**
         * Straight-line distance from the camera to the block centre, set only when an image
         * exists and passed to image.batches.
         */
        double distance;
    }

    /**
     * The renderer that held the sign entry before install, called for vanilla drawing, extraction
     * and shouldRender.
     */
    protected final BlockEntityRenderer delegate;

    private final Minecraft mc = Minecraft.getInstance();

    protected SignRendererBase(BlockEntityRenderer delegate) {
        this.delegate = delegate;
    }

    /**
     * Cached after the first lookup, which finds the dispatcher's field by its Map type.
     */
    private static Field renderersField;

    /**
     * Returns without change when there is no dispatcher, map or sign entry. It also returns when
     * the entry is already a SignRendererBase, so repeated calls never wrap a wrapper.
     */
    static void install(Minecraft mc) {
        SignBoards.install(mc);
        var dispatcher = mc.getBlockEntityRenderDispatcher();
        if (dispatcher == null) return;

        if (renderersField == null) {
            renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
        }

        @SuppressWarnings("unchecked")
        var renders = (Map<BlockEntityType<?>, BlockEntityRenderer>) Reflect.get(renderersField, dispatcher);
        if (renders == null) return;

        var sign = renders.get(Mc.SIGN);
        if (sign == null || sign instanceof SignRendererBase) return;

        // A new HashMap is written back through the field instead of calling put on the
        // dispatcher's map. Every other block-entity type keeps its renderer.
        var replaced = new HashMap<>(renders);
        replaced.put(Mc.SIGN, new SignRendererWrapper(sign));
        Reflect.set(renderersField, dispatcher, replaced);
    }

    @Override
    public State createRenderState() {
        var state = new State();
        state.inner = delegate.createRenderState();
        return state;
    }

    @Override
    public void extractRenderState(
            SignBlockEntity sign,
            State state,
            float partialTicks,
            Vec3 cameraPos,
            ModelFeatureRenderer.CrumblingOverlay breakProgress
    ) {
        // The wrapped renderer fills inner first. extractBase then fills this state's own base
        // fields, such as blockPos and lightCoords, which submitImage reads.
        delegate.extractRenderState(sign, state.inner, partialTicks, cameraPos, breakProgress);
        BlockEntityRenderState.extractBase(sign, state, breakProgress);

        state.image = MarumaSign.sign(Mc.signText(sign));
        state.spectator = mc.player != null && mc.player.isSpectator();
        // Passes whether this sign will show an image: an image is present and the player is not
        // spectating.
        SignBoards.track(sign, state.image != null && !state.spectator);

        // Distance and orientation are skipped because submitImage returns at once on a null
        // image.
        if (state.image == null) return;

        state.distance = Math.sqrt(sign.getBlockPos().distToCenterSqr(cameraPos));

        var blockState = sign.getBlockState();
        if (blockState.getBlock() instanceof WallSignBlock) {
            state.wall = true;
            state.yaw = blockState.getValue(WallSignBlock.FACING_2).toYRot();
        } else if (blockState.getBlock() instanceof StandingSignBlock) {
            state.wall = false;
            // Standing signs have 16 rotation steps of 360/16 = 22.5 degrees, so rotation 4 gives
            // a yaw of 90.
            state.yaw = blockState.getValue(StandingSignBlock.ROTATION) * 22.5F;
        } else {
            // For any other sign block, clearing the image makes submitImage skip it and
            // drawsVanilla return true.
            state.image = null;
        }
    }

    protected final void submitImage(
            State state,
            PoseStack poseStack,
            SubmitNodeCollector queue,
            Frustum frustum
    ) {
        var image = state.image;
        if (image == null) return;

        // b holds one corner of the image's box in its first three entries and the opposite corner
        // in the last three, relative to the block origin.
        var b = image.bounds(state.yaw, state.wall);
        var pos = state.blockPos;
        // A null frustum disables culling.
        if (frustum != null && !frustum.isVisible(new AABB(
                pos.getX() + b[0], pos.getY() + b[1], pos.getZ() + b[2],
                pos.getX() + b[3], pos.getY() + b[4], pos.getZ() + b[5]))) return;

        submitBatches(
                image.batches(state.yaw, state.wall, state.distance),
                poseStack,
                queue,
                state.lightCoords);
        // Reached only when the batches were actually submitted, not when the box was culled.
        MarumaSign.drawn(image);
    }

    /**
     * Each batch packs 5 floats per vertex (x, y, z, u, v), so vertex 2 is read from offsets 10 to
     * 14. Colors are one ARGB int per vertex. term is the packed light value applied to every
     * vertex.
     */
    static void submitBatches(
            SignImage.Batch[] batches,
            PoseStack poseStack,
            SubmitNodeCollector queue,
            int term
    ) {
        for (var batch : batches) {
            queue.submitCustomGeometry(poseStack, ((Tex) batch.texture).renderType, (matrix, consumer) -> {
                var v = batch.vertices;
                var c = batch.colors;
                for (var i = 0; i < batch.vertexCount; i++) {
                    var o = i * 5;
                    var argb = c == null ? -1 : c[i];
                    // With no color array, argb is -1, which gives 255 in every channel. The
                    // unsigned shift keeps alpha from 0 to 255; for 0x80FF0000 the result is r
                    // 255, g 0, b 0, a 128.
                    consumer.addVertex(matrix, v[o], v[o + 1], v[o + 2])
                            .setColor((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, argb >>> 24)
                            .setUv(v[o + 3], v[o + 4])
                            .setLight(term);
                }
            });
        }
    }

    protected static boolean drawsVanilla(State state) {
        return state.image == null || state.spectator;
    }

    /**
     * Lets the sign draw even when the block is off screen, because submitImage runs its own
     * frustum test against the image's box.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return 512;
    }

    @Override
    public boolean shouldRender(SignBlockEntity sign, Vec3 cameraPos) {
        var image = MarumaSign.sign(Mc.signText(sign));
        if (image == null) return delegate.shouldRender(sign, cameraPos);
        return Vec3.atCenterOf(sign.getBlockPos()).closerThan(cameraPos, image.viewDistance());
    }
}
