/*
 * Draws sign images on placed signs by wrapping the sign renderer held in the block entity render
 * dispatcher. install replaces that map entry with a SignRendererWrapper around the current
 * renderer. drawImage looks up the sign's image, takes its facing from the block state, queues its
 * batches and tells the caller whether the wrapped renderer should draw too. shouldRender culls by
 * the image's own view distance, or by 64 blocks when there is none.
 */
package obvino.obvino_sign.neoforge.mc1_21_1;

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
 * 看板エンティティに絵を描く。
 * 向きは看板のブロック状態（壁掛けの向き、直立看板の回転）から求める。
 */
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity> {

    private static Field renderers;


    protected final BlockEntityRenderer delegate;
    private final Minecraft mc = Minecraft.getInstance();

    protected SignRendererBase(BlockEntityRenderer delegate) {
        this.delegate = delegate;
    }

    static void install(Minecraft mc) {
        var dispatcher = mc.getBlockEntityRenderDispatcher();
        if (dispatcher == null) return;
        if (renderers == null) {
            renderers = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
        }
        @SuppressWarnings("unchecked")
        var map = (Map<BlockEntityType<?>, BlockEntityRenderer>) Reflect.get(renderers, dispatcher);
        if (map == null) return;
        var current = map.get(Mc.SIGN);
        // A missing renderer or one already wrapped stops here, so repeated installs do not stack
        // wrappers.
        if (current == null || current instanceof SignRendererBase) return;
        // The map is copied and the field reassigned instead of edited in place, so this works
        // even when the stored map cannot be modified.
        var next = new HashMap<>(map);
        next.put(Mc.SIGN, new SignRendererWrapper(current));
        Reflect.set(renderers, dispatcher, next);
    }

    /**
     * 絵を描いて、素のレンダラにも描かせるかを返す。絵のない看板は素のレンダラに任せる（true）。
     */
    protected final boolean drawImage(SignBlockEntity sign, PoseStack pose,
                                      MultiBufferSource buffers, int light) {
        var image = MarumaSign.sign(Mc.signText(sign));
        // A sign with no image returns true, so only its normal text is drawn.
        if (image == null) {
            return true;
        }
        var state = sign.getBlockState();
        boolean wall;
        float angle;
        if (state.getBlock() instanceof WallSignBlock) {
            wall = true;
            angle = state.getValue(WallSignBlock.FACING).toYRot();
        } else if (state.getBlock() instanceof StandingSignBlock) {
            wall = false;
            // Standing signs have 16 rotation steps of 22.5 degrees each, so rotation 4 gives 90
            // degrees and rotation 15 gives 337.5.
            angle = state.getValue(StandingSignBlock.ROTATION) * 22.5F;
        } else {
            // A sign block of neither class is left to the wrapped renderer even though an image
            // was found.
            return true;
        }

        for (var batch : image.batches(angle, wall, distance(sign))) {
            var consumer = buffers.getBuffer(((Tex) batch.texture).renderType);
            Mc.quads(consumer, pose, batch, light);
        }
        MarumaSign.drawn(image);
        // スペクテイターの時だけ素のレンダラにも描かせる。
        return mc.player != null && mc.player.isSpectator();
    }

    private double distance(SignBlockEntity sign) {
        // Straight-line distance from the block center to the main camera: a sign at (0, 64, 0)
        // seen from (3.5, 68.5, 0.5) gives offsets -3, -4, 0 and a distance of 5.
        var camera = mc.gameRenderer.getMainCamera().getPosition();
        double x = sign.getBlockPos().getX() + 0.5 - camera.x;
        double y = sign.getBlockPos().getY() + 0.5 - camera.y;
        double z = sign.getBlockPos().getZ() + 0.5 - camera.z;
        return Math.sqrt(x * x + y * y + z * z);
    }

    public boolean shouldRenderOffScreen() {
        // Always true, which leaves visibility to the distance test in shouldRender.
        return true;
    }

    @Override
    public boolean shouldRenderOffScreen(SignBlockEntity blockEntity) {
        return true;
    }

    public int getViewDistance() {
        return 512;
    }

    @Override
    public boolean shouldRender(SignBlockEntity blockEntity, Vec3 cameraTarget) {
        var image = MarumaSign.sign(Mc.signText(blockEntity));
        // Distances are compared squared to skip the square root; with no image an offset of (40,
        // 0, 50) gives 4100, above 64 squared (4096), so the sign is culled.
        double range = image != null ? image.viewDistance() : 64;
        double dx = blockEntity.getBlockPos().getX() + 0.5 - cameraTarget.x;
        double dy = blockEntity.getBlockPos().getY() + 0.5 - cameraTarget.y;
        double dz = blockEntity.getBlockPos().getZ() + 0.5 - cameraTarget.z;
        return dx * dx + dy * dy + dz * dz < range * range;
    }
}
