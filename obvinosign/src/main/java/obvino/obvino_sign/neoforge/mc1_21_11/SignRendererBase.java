/*
 * Replaces the sign renderer in the block entity render dispatcher with a wrapper that draws a
 * picture made from the sign's text instead of, or beside, the vanilla sign. install swaps the map
 * entry. After that, each frame the dispatcher calls shouldRender, then extractRenderState, which
 * fills both the vanilla state in State.inner and the image fields, and then the subclass submit,
 * which relies on drawsVanilla and submitImage. The vanilla renderer stays reachable as delegate.
 * The sign's image is looked up through MarumaSign both in shouldRender and in extractRenderState.
 */
package obvino.obvino_sign.neoforge.mc1_21_11;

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

/** 看板文字の画像を看板の位置へ描く。 */
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity, SignRendererBase.State> {

    /**
     * Carries the vanilla state alongside the image fields; distance, yaw and wall are only
     * written after an image was found during extraction.
     */
    static final class State extends BlockEntityRenderState {
        /** victim 本体の state（extractRenderState を委譲する先）。 */
        BlockEntityRenderState inner;
        /** 許可済み画像（無ければ null → wrapper は victim をそのまま呼ぶ）。 */
        SignImage image;
        /**
         * Degrees about the vertical axis; for a standing sign, ROTATION 4 gives 4 * 22.5 = 90.
         */
        float yaw;
        /**
         * True for wall signs and false for standing ones; it is passed with yaw to SignImage for
         * both bounds and batches.
         */
        boolean wall;
        boolean spectator;
        /** 看板〜視点の距離（格子選びの入力）。 */
        double distance;
    }

    /**
     * The renderer that held the sign entry before install. It is a raw type, so calls pass
     * State.inner and SignBlockEntity without generic checks.
     */
    protected final BlockEntityRenderer delegate;

    private final Minecraft mc = Minecraft.getInstance();

    protected SignRendererBase(BlockEntityRenderer delegate) {
        this.delegate = delegate;
    }

    /**
     * dispatcher に登録済みの看板レンダラ（victim）を包み、複製した Map を dispatcher へ書き戻す。
     */
    static void install(Minecraft mc) {
        // SignBoards is set up before any early return, so it runs even when the renderer swap is
        // skipped.
        SignBoards.install(mc);
        BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
        if (dispatcher == null) {
            return; // dispatcher 未生成
        }
        // The dispatcher's renderer map is read by reflection through the field that
        // dispatcherBuiltinField finds.
        Map<BlockEntityType<?>, BlockEntityRenderer> renderers = (Map) Reflect.get(dispatcherBuiltinField(), dispatcher);
        if (renderers == null) {
            return;
        }
        BlockEntityRenderer victim = renderers.get(Mc.SIGN);
        if (victim == null) {
            return; // 看板の席が無い
        }
        // An entry that is already wrapped means install has run before, so repeated calls never
        // wrap twice.
        if (victim instanceof SignRendererBase) {
            return; // 自分
        }
        // The swap happens in a copy that is then written back whole, so the previous map object
        // itself is never modified.
        Map<BlockEntityType<?>, BlockEntityRenderer> replaced = new HashMap<>(renderers);
        replaced.put(Mc.SIGN, new SignRendererWrapper(victim));
        Reflect.set(dispatcherBuiltinField(), dispatcher, replaced); // 既存 Map は不変
    }

    private static Field renderersField;

    /**
     * Looks up the field on first use and caches it in renderersField; later calls reuse it.
     */
    private static Field dispatcherBuiltinField() {
        if (renderersField == null) {
            renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
        }
        return renderersField;
    }

    @Override
    public State createRenderState() {
        State state = new State();
        // The vanilla renderer gets its own state object, so it can extract into and submit from
        // it exactly as it would unwrapped.
        state.inner = delegate.createRenderState();
        return state;
    }

    @Override
    public void extractRenderState(SignBlockEntity sign, State state, float partialTicks, Vec3 cameraPosition,
            ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        // Vanilla extraction runs first and on every call, so the vanilla pass has current data
        // whenever drawsVanilla selects it.
        delegate.extractRenderState(sign, state.inner, partialTicks, cameraPosition, breakProgress);
        // 自分の state（看板座標・光量など）を抽出する
        BlockEntityRenderState.extractBase(sign, state, breakProgress);
        // A null image means the text yields no picture. The SignBoards flag below is false in
        // that case, and also for spectators.
        state.image = MarumaSign.sign(Mc.signText(sign));
        state.spectator = mc.player != null && mc.player.isSpectator();
        SignBoards.track(sign, state.image != null && !state.spectator);
        if (state.image == null) {
            return; // 画像無し → victim 行程だけ描く
        }
        // Straight-line distance from the camera to the block centre; a camera offset 3 and 4
        // blocks on two axes gives 5.0.
        state.distance = Math.sqrt(sign.getBlockPos().distToCenterSqr(cameraPosition));
        BlockState blockState = sign.getBlockState();
        if (blockState.getBlock() instanceof WallSignBlock) {
            state.wall = true;
            state.yaw = blockState.getValue(WallSignBlock.FACING).toYRot();
        } else if (blockState.getBlock() instanceof StandingSignBlock) {
            state.wall = false;
            state.yaw = blockState.getValue(StandingSignBlock.ROTATION) * 22.5F;
        } else {
            // Clearing image makes drawsVanilla true and turns submitImage into a no-op for this
            // frame.
            state.image = null; // 未知ブロック → victim 行程だけ描く
        }
    }

    /**
     * Draws nothing when image is null, or when a non-null frustum reports the image's box as not
     * visible.
     */
    protected final void submitImage(State state, PoseStack poseStack, SubmitNodeCollector collector, Frustum frustum) {
        SignImage image = state.image;
        if (image == null) {
            return;
        }
        // Offsets from the block corner that give two corners of the box as x, y, z each, which
        // are then used for the visibility test.
        float[] bounds = image.bounds(state.yaw, state.wall);
        BlockPos pos = state.blockPos;
        if (frustum != null && !frustum.isVisible(new AABB(pos.getX() + bounds[0], pos.getY() + bounds[1],
                pos.getZ() + bounds[2], pos.getX() + bounds[3], pos.getY() + bounds[4], pos.getZ() + bounds[5]))) {
            return;
        }
        submitBatches(image.batches(state.yaw, state.wall, state.distance), poseStack, collector, state.lightCoords);
        // MarumaSign.drawn is notified only after the batches were actually submitted, never when
        // the image was null or culled.
        MarumaSign.drawn(image);
    }

    /**
     * Each batch becomes one custom geometry call that uses its texture's render type, so
     * batch.texture must be a Tex.
     */
    static void submitBatches(SignImage.Batch[] batches, PoseStack poseStack, SubmitNodeCollector collector, int light) {
        for (SignImage.Batch batch : batches) {
            collector.submitCustomGeometry(poseStack, ((Tex) batch.texture).renderType, (pose, vertices) -> {
                float[] mesh = batch.vertices;
                int[] colors = batch.colors;
                for (int i = 0; i < batch.vertexCount; i++) {
                    // Vertices are packed five floats each: x, y, z, then u, v.
                    int o = i * 5;
                    // Colors are packed ARGB. Without a color array, -1 gives 255 in every
                    // channel, which is opaque white. The color 0x80FF0000 gives r 255, g 0, b 0,
                    // a 128; the >>> shift keeps alpha in the range 0..255.
                    int color = colors == null ? -1 : colors[i];
                    vertices.addVertex(pose, mesh[o], mesh[o + 1], mesh[o + 2])
                            .setColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, color >>> 24)
                            .setUv(mesh[o + 3], mesh[o + 4])
                            .setLight(light);
                }
            });
        }
    }

    /** victim（バニラ）行程を描くか：画像無しか、スペクテイターの時だけ。 */
    protected static boolean drawsVanilla(State state) {
        // Spectators get the vanilla pass even when an image exists, and submitImage still draws
        // that image, so both appear.
        return state.image == null || state.spectator;
    }

    /**
     * Returning true keeps the sign from being dropped merely because its block position is
     * off-screen.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return 512;
    }

    // 画像がある時は画像の視認距離で判定し、無い時は victim へ完全委譲する。
    @Override
    public boolean shouldRender(SignBlockEntity sign, Vec3 cameraPosition) {
        // The image is looked up from the sign again here, because this check receives the block
        // entity and not a filled State.
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        if (image == null) {
            return delegate.shouldRender(sign, cameraPosition);
        }
        // With an image, visibility is a sphere around the block centre: a viewDistance of 64
        // keeps the sign while the camera is under 64 blocks away, whatever the vanilla range.
        return Vec3.atCenterOf(sign.getBlockPos()).closerThan(cameraPosition, image.viewDistance());
    }
}
