/*
 * Replaces the sign block entity renderer with a wrapper that draws sign images. install reads
 * BlockEntityRenderDispatcher's renderer map by reflection and swaps in a copy that maps the sign
 * type to a SignRendererWrapper around the current renderer. drawImage looks up an image from the
 * sign's eight lines, derives a yaw from the block's facing or rotation, and emits the image
 * batches, returning whether the original renderer should also draw. shouldRender culls each sign
 * by its image's own view distance.
 */
package obvino.obvino_sign.neoforge.mc1_21_8;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * 看板のブロックエンティティ描画器の共通部分。看板画像を描き、表示距離を決める。
 */
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity> {

    /** {@code BlockEntityRenderDispatcher} の描画器表。 */
    private static Field renderersField;

    /**
     * The original sign renderer that subclasses call when drawImage returns true.
     */
    protected final BlockEntityRenderer delegate;
    private final Minecraft mc = Minecraft.getInstance();

    /**
     * @param delegate 元の看板描画器
     */
    protected SignRendererBase(BlockEntityRenderer delegate) {
        this.delegate = delegate;
    }

    /**
     * 看板の描画器をまだ包んでいなければ、包んだものに差し替える。
     */
    static void install(Minecraft mc) {
        BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
        if (dispatcher == null) {
            return;
        }
        if (renderersField == null) {
            // Found once by type; the first Map-typed field of the dispatcher is taken as the
            // renderer table.
            renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
        }
        @SuppressWarnings("unchecked")
        Map<BlockEntityType<?>, BlockEntityRenderer> renderers =
                (Map<BlockEntityType<?>, BlockEntityRenderer>) Reflect.get(renderersField, dispatcher);
        if (renderers == null) {
            return;
        }
        BlockEntityRenderer current = renderers.get(Mc.SIGN);
        // Returns when there is no sign renderer or it is already wrapped, which keeps the
        // per-tick call cheap.
        if (current == null || current instanceof SignRendererBase) {
            return;
        }
        // The field is pointed at a copy instead of changing the dispatcher's map in place.
        Map<BlockEntityType<?>, BlockEntityRenderer> replaced = new HashMap<>(renderers);
        replaced.put(Mc.SIGN, new SignRendererWrapper(current));
        Reflect.set(renderersField, dispatcher, replaced);
    }

    /**
     * 看板の文字列に対応する看板画像を描く。
     * @return 元の描画器でも描く場合は {@code true}
     *         (画像が無いとき、看板でないとき、スペクテイター時)
     */
    protected final boolean drawImage(SignBlockEntity sign, PoseStack poseStack,
                                      MultiBufferSource buffers, int light) {
        // The lookup key is Mc.signText's concatenation of front and back lines.
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        if (image == null) {
            return true;
        }
        BlockState blockState = sign.getBlockState();
        boolean wall;
        float yaw;
        if (blockState.getBlock() instanceof WallSignBlock) {
            wall = true;
            // Wall sign yaw comes from the FACING direction's toYRot.
            yaw = blockState.getValue(WallSignBlock.FACING).toYRot();
        } else if (blockState.getBlock() instanceof StandingSignBlock) {
            wall = false;
            // ROTATION counts in 16 steps per turn, so each step is 22.5 degrees; for example,
            // rotation 4 gives yaw 90.
            yaw = (float) ((Integer) blockState.getValue(StandingSignBlock.ROTATION)) * 22.5f;
        } else {
            // Other block types using this renderer get no image and fall back to the original
            // renderer.
            return true;
        }
        for (SignImage.Batch batch : image.batches(yaw, wall, distance(sign))) {
            Mc.quads(buffers.getBuffer(((Tex) batch.texture).renderType), poseStack, batch, light);
        }
        MarumaSign.drawn(image);
        // After an image is drawn, the original renderer runs too only for a spectator.
        return mc.player != null && mc.player.isSpectator();
    }

    private double distance(SignBlockEntity sign) {
        Vec3 camera = mc.gameRenderer.getMainCamera().getPosition();
        // Measured from the block centre (+0.5 on each axis) to the main camera; for example, a
        // sign at (0,0,0) seen from (3.5,4.5,0.5) is 5 blocks away.
        double x = sign.getBlockPos().getX() + 0.5 - camera.x;
        double y = sign.getBlockPos().getY() + 0.5 - camera.y;
        double z = sign.getBlockPos().getZ() + 0.5 - camera.z;
        return Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * This overload and the next always return true, so signs are rendered even when their block
     * is off screen.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public boolean shouldRenderOffScreen(SignBlockEntity blockEntity) {
        return true;
    }

    /**
     * Fixed view distance of 512 reported to the game.
     */
    public int getViewDistance() {
        return 512;
    }

    /** 看板画像ごとの表示距離で描画するか決める。画像が無ければ 64 ブロック。 */
    @Override
    public boolean shouldRender(SignBlockEntity sign, Vec3 cameraPosition) {
        // Compares squared distances to avoid a square root; with no image the limit is 64 blocks,
        // so the squared threshold is 4096.
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        double distance = image == null ? 64.0 : image.viewDistance();
        double x = sign.getBlockPos().getX() + 0.5 - cameraPosition.x;
        double y = sign.getBlockPos().getY() + 0.5 - cameraPosition.y;
        double z = sign.getBlockPos().getZ() + 0.5 - cameraPosition.z;
        return x * x + y * y + z * z < distance * distance;
    }
}
