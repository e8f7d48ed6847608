/*
 * Wraps the game's sign block entity renderer so that signs with a core image are drawn from that
 * image. install swaps the wrapper into the dispatcher's renderer map through a reflected field
 * and is repeated every tick. extractRenderState fills a State around the delegate's own state
 * with the image, yaw, wall flag, spectator flag and camera distance. Subclasses use drawsVanilla
 * to decide whether to call the delegate and submitImage to draw the image, which submitBatches
 * turns into textured vertices. shouldRender swaps the usual range check for the image's own view
 * distance.
 */
package obvino.obvino_sign.forge.mc26_1_1;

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

/** 看板のBlockEntityRendererをラップして表示差し替えを行う。 */
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity, SignRendererBase.State> {

    /** 包んだ元のレンダラー。 */
    protected final BlockEntityRenderer delegate;

    /**
     * Captured at construction to read the player's spectator state during extraction.
     */
    private final Minecraft mc = Minecraft.getInstance();

    protected SignRendererBase(BlockEntityRenderer delegate) {
        this.delegate = delegate;
    }

    // ===== レンダラー登録の差し込み =====

    private static Field renderersField;

    /** 標準の看板レンダラーをラップ版に差し替える。毎tick呼ばれ、差し替え済みなら何もしない。 */
    static void install(Minecraft mc) {
        SignBoards.install(mc);
        BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
        if (dispatcher == null) return;
        if (renderersField == null) {
            // Assumes the first Map-typed field of the dispatcher is the type-to-renderer map.
            renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
        }
        @SuppressWarnings("unchecked")
        Map<BlockEntityType<?>, BlockEntityRenderer> renderers =
                (Map<BlockEntityType<?>, BlockEntityRenderer>) Reflect.get(renderersField, dispatcher);
        if (renderers == null) return;
        BlockEntityRenderer current = renderers.get(Mc.SIGN);
        // Returns before a sign renderer is registered and once it is already wrapped, so repeated
        // ticks never wrap twice.
        if (current == null || current instanceof SignRendererBase) return;
        // 新しいmapに差し替える。
        Map<BlockEntityType<?>, BlockEntityRenderer> replaced = new HashMap<>(renderers);
        replaced.put(Mc.SIGN, new SignRendererWrapper(current));
        Reflect.set(renderersField, dispatcher, replaced);
    }

    // ===== 状態 =====

    /** 1フレーム分の状態。元レンダラーの状態を包む。 */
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
        // The inner state must exist before extractRenderState hands it to the delegate.
        state.inner = delegate.createRenderState();
        return state;
    }

    @Override
    public void extractRenderState(SignBlockEntity be, State state, float partialTick,
                                   Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay crumbling) {
        // 元レンダラーの状態も先に抽出する。
        delegate.extractRenderState(be, state.inner, partialTick, cameraPos, crumbling);
        // extractBase fills shared fields such as blockPos and lightCoords, which submitImage
        // later reads.
        BlockEntityRenderState.extractBase(be, state, crumbling);

        // The image is looked up by the concatenated eight lines of sign text; null means the sign
        // is drawn normally.
        state.image = MarumaSign.sign(Mc.signText(be));
        state.spectator = mc.player != null
                && mc.player.isSpectator();
        // The hide flag is true only when there is an image and the player is not a spectator.
        SignBoards.track(be, state.image != null && !state.spectator);
        if (state.image == null) return;

        // Euclidean distance to the block center; an offset of 3, 4 and 0 blocks gives 5.
        state.distance = Math.sqrt(be.getBlockPos().distToCenterSqr(cameraPos));
        BlockState blockState = be.getBlockState();
        if (blockState.getBlock() instanceof WallSignBlock) {
            state.wall = true;
            // Wall signs take the yaw of their horizontal facing.
            state.yaw = blockState.getValue(WallSignBlock.FACING_2).toYRot();
        } else if (blockState.getBlock() instanceof StandingSignBlock) {
            state.wall = false;
            // Standing signs have 16 rotation steps of 22.5 degrees, so rotation 4 gives 90
            // degrees.
            state.yaw = blockState.getValue(StandingSignBlock.ROTATION) * 22.5f;
        } else {
            state.image = null; // 壁掛け・立て以外の看板は元描画
        }
    }

    // ===== 描画 =====

    /** 自前描画部分。視錐台の外なら描かない。 */
    protected final void submitImage(State state, PoseStack pose, SubmitNodeCollector collector,
                                     Frustum frustum) {
        SignImage sign = state.image;
        if (sign == null) return;
        // bounds holds min x, y, z then max x, y, z relative to the block corner and is shifted by
        // the block position for the visibility test.
        float[] bounds = sign.bounds(state.yaw, state.wall);
        BlockPos pos = state.blockPos;
        // A null frustum skips culling and always draws.
        if (frustum != null && !frustum.isVisible(new AABB(
                pos.getX() + bounds[0], pos.getY() + bounds[1], pos.getZ() + bounds[2],
                pos.getX() + bounds[3], pos.getY() + bounds[4], pos.getZ() + bounds[5]))) {
            return;
        }
        submitBatches(sign.batches(state.yaw, state.wall, state.distance), pose, collector, state.lightCoords);
        MarumaSign.drawn(sign);
    }

    /**
     * Each batch becomes one custom geometry submission using its Tex render type. Vertices are
     * five floats each (x, y, z, u, v), so vertex 2 reads indexes 10 to 14.
     */
    static void submitBatches(SignImage.Batch[] batches, PoseStack pose,
                              SubmitNodeCollector collector, int light) {
        for (SignImage.Batch batch : batches) {
            collector.submitCustomGeometry(pose, ((Tex) batch.texture).renderType,
                    (entry, consumer) -> {
                        float[] v = batch.vertices;
                        int[] colors = batch.colors;
                        for (int i = 0; i < batch.vertexCount; i++) {
                            int o = i * 5;
                            // Without a color array, every vertex is opaque white.
                            int argb = colors == null ? 0xFFFFFFFF : colors[i];
                            consumer.addVertex(entry, v[o], v[o + 1], v[o + 2])
                                    .setColor((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, argb >>> 24)
                                    .setUv(v[o + 3], v[o + 4])
                                    .setLight(light);
                        }
                    });
        }
    }

    /** 元の看板描画が必要か。 */
    protected static boolean drawsVanilla(State state) {
        // Spectators always see the normal sign, even when an image exists.
        return state.image == null || state.spectator;
    }

    // ===== BlockEntityRenderer共通部 =====

    public boolean shouldRenderOffScreen() { return true; }
    public int getViewDistance() { return 512; }

    @Override
    public boolean shouldRender(SignBlockEntity be, Vec3 cameraPos) {
        // 看板画像があれば画像の表示距離で判定する。
        SignImage sign = MarumaSign.sign(Mc.signText(be));
        // Without an image, the delegate's own range check applies. With one, the block center
        // must be strictly closer than the image's view distance.
        if (sign == null) return delegate.shouldRender(be, cameraPos);
        return Vec3.atCenterOf(be.getBlockPos()).closerThan(cameraPos, sign.viewDistance());
    }
}
