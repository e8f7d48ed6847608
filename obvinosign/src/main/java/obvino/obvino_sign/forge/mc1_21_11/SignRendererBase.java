/*
 * Replaces the renderer for the sign block entity type with a wrapper around the existing one,
 * then draws a sign's image as custom geometry. install swaps the dispatcher's renderer map;
 * createRenderState nests the delegate's own state inside State. extractRenderState fills that
 * inner state and then the image, yaw, wall flag and camera distance. A subclass's submit calls
 * submitImage, which culls and then emits the image's vertex batches. The reflected map field is
 * cached in a static and shared by every install call.
 */
package obvino.obvino_sign.forge.mc1_21_11;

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

/**
 * 看板描画差し替えの本体。看板BEのrendererをこのclassのインスタンスに置き換え、
 * 描画に必要な状態（画像・yaw・壁掛けか・距離）をextract時に確定して保持する。
 * submit時にこのstateから頂点データを生成し、submitCustomGeometryで描画する。
 */
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity, SignRendererBase.State> {

    /** RenderStateのextract〜submit間に描画状態を保持する入れ物。 */
    static final class State extends BlockEntityRenderState {
        /**
         * Holds the delegate's own render state, so the original sign can still be drawn from the
         * same extract pass.
         */
        BlockEntityRenderState inner;
        SignImage image;
        /**
         * Degrees around Y: wall signs use their facing direction, and standing signs use ROTATION
         * times 22.5 (16 steps), so ROTATION 4 gives 90.
         */
        float yaw;
        boolean wall;
        boolean spectator;
        /**
         * Distance from the camera to the block centre, passed to image.batches.
         */
        double distance;
    }

    private final Minecraft mc = Minecraft.getInstance();
    /**
     * Found once by searching BlockEntityRenderDispatcher for its Map-typed field, then reused.
     */
    private static Field renderersField;

    /**
     * The renderer that was registered before the swap.
     */
    protected final BlockEntityRenderer delegate;

    protected SignRendererBase(BlockEntityRenderer delegate) {
        this.delegate = delegate;
    }

    /** 看板の監視登録と差し替えを行う。差し替え済みなら何もしない。 */
    static void install(Minecraft mc) {
        SignBoards.install(mc);
        BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
        if (dispatcher == null) return;
        if (renderersField == null) {
            renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
        }
        Map<BlockEntityType<?>, BlockEntityRenderer> renderers = (Map) Reflect.get(renderersField, dispatcher);
        if (renderers == null) return;
        // The instanceof check stops a second install from wrapping an existing wrapper.
        BlockEntityRenderer current = renderers.get(Mc.SIGN);
        if (current != null && !(current instanceof SignRendererBase)) {
            // A copy is written back through reflection, so the original map object itself is left
            // unchanged.
            Map<BlockEntityType<?>, BlockEntityRenderer> replaced = new HashMap<>(renderers);
            replaced.put(Mc.SIGN, new SignRendererWrapper(current));
            Reflect.set(renderersField, dispatcher, replaced);
        }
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
        // The delegate is filled first; extractBase then sets this state's blockPos and
        // lightCoords, which submitImage reads.
        delegate.extractRenderState(sign, state.inner, partialTicks, cameraPosition, breakProgress);
        BlockEntityRenderState.extractBase(sign, state, breakProgress);

        // A null image means the sign text yields no image, and the vanilla sign is drawn instead.
        state.image = MarumaSign.sign(Mc.signText(sign));
        state.spectator = mc.player != null && mc.player.isSpectator();
        // The sign is tracked with a flag that is true only when an image exists and the player is
        // not a spectator.
        SignBoards.track(sign, state.image != null && !state.spectator);

        // On this early return, distance, yaw and wall keep whatever values the state already
        // held.
        if (state.image == null) return;

        state.distance = Math.sqrt(sign.getBlockPos().distToCenterSqr(cameraPosition));
        BlockState blockState = sign.getBlockState();
        if (blockState.getBlock() instanceof WallSignBlock) {
            state.wall = true;
            state.yaw = blockState.getValue(WallSignBlock.FACING_2).toYRot();
        } else if (blockState.getBlock() instanceof StandingSignBlock) {
            state.wall = false;
            state.yaw = blockState.getValue(StandingSignBlock.ROTATION) * 22.5F;
        } else {
            // Any other sign block clears the image, so drawsVanilla then returns true.
            state.image = null;
        }
    }

    /** 画像があり、frustumが指定されていればその範囲内のときに描画し、MarumaSign.drawnへ通知する。 */
    protected final void submitImage(State state, PoseStack poseStack, SubmitNodeCollector collector, Frustum frustum) {
        SignImage image = state.image;
        if (image == null) return;
        // Six offsets from the block position: min x, y, z followed by max x, y, z.
        float[] bounds = image.bounds(state.yaw, state.wall);
        BlockPos pos = state.blockPos;
        // A null frustum skips culling entirely.
        if (frustum != null && !frustum.isVisible(new AABB(
                pos.getX() + bounds[0], pos.getY() + bounds[1], pos.getZ() + bounds[2],
                pos.getX() + bounds[3], pos.getY() + bounds[4], pos.getZ() + bounds[5]))) return;

        SignImage.Batch[] batches = image.batches(state.yaw, state.wall, state.distance);
        submitBatches(batches, poseStack, collector, state.lightCoords);
        // drawn is reported only after submission, so culled images are not reported.
        MarumaSign.drawn(image);
    }

    /**
     * バッチごとに頂点（x, y, z, u, v の5要素単位）と色を出力する。色がなければ白。
     */
    static void submitBatches(SignImage.Batch[] batches, PoseStack poseStack,
                              SubmitNodeCollector collector, int light) {
        for (SignImage.Batch batch : batches) {
            // Each batch texture must be a Tex, since its renderType is read directly.
            collector.submitCustomGeometry(poseStack, ((Tex) batch.texture).renderType, (pose, vertices) -> {
                float[] mesh = batch.vertices;
                int[] colors = batch.colors;
                for (int i = 0; i < batch.vertexCount; i++) {
                    // Five floats per vertex (x, y, z, u, v); vertex 2 reads mesh[10] through
                    // mesh[14].
                    int o = i * 5;
                    int color = colors == null ? 0xFFFFFFFF : colors[i];
                    // Colour is ARGB: 0x80FF0000 gives red 255, green 0, blue 0, alpha 128; the
                    // unsigned shift keeps alpha from going negative.
                    vertices.addVertex(pose, mesh[o], mesh[o + 1], mesh[o + 2])
                            .setColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, color >>> 24)
                            .setUv(mesh[o + 3], mesh[o + 4])
                            .setLight(light);
                }
            });
        }
    }

    /** 自前描画しない時（画像なし・スペクテイター）はバニラ描画に委ねる。 */
    protected static boolean drawsVanilla(State state) {
        return state.image == null || state.spectator;
    }

    @Override
    public boolean shouldRenderOffScreen() {
        // Returns true so the sign is not dropped for being outside view, since the image can
        // reach past the block.
        return true;
    }

    @Override
    public int getViewDistance() {
        // A ceiling; shouldRender narrows it per image through viewDistance.
        return 512;
    }

    @Override
    public boolean shouldRender(SignBlockEntity sign, Vec3 cameraPosition) {
        // The image is looked up again from the sign text here, the same call that
        // extractRenderState makes.
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        if (image == null) return delegate.shouldRender(sign, cameraPosition);
        return Vec3.atCenterOf(sign.getBlockPos()).closerThan(cameraPosition, image.viewDistance());
    }
}
