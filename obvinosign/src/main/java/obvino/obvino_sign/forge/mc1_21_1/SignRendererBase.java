/*
 * Replaces the sign renderer in the block entity render dispatcher with a wrapper that paints a
 * sign's image onto its face. The wrapper also decides whether the wrapped vanilla renderer still
 * draws. install takes the dispatcher's renderer map, found by type through reflection, and writes
 * back a copy holding a SignRendererWrapper under Mc.SIGN. drawImage finds the image from the
 * sign's text and gets the facing rotation from the block state. It then draws the batches using
 * the camera distance. shouldRender widens or narrows culling to each image's view distance.
 */
package obvino.obvino_sign.forge.mc1_21_1;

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

/** 看板レンダラーの共通部分。 */
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity> {

    private final Minecraft mc = Minecraft.getInstance();
    protected final BlockEntityRenderer<SignBlockEntity> delegate;

    protected SignRendererBase(BlockEntityRenderer<SignBlockEntity> delegate) {
        this.delegate = delegate;
    }

    /** {@link BlockEntityRenderDispatcher} の看板レンダラーを焼き込み絵対応品にすげ替える。 */
    @SuppressWarnings("unchecked")
    static void install(Minecraft mc) {
        BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
        if (dispatcher == null) return;
        if (renderersField == null) {
            renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
        }
        Map<?, ?> renderers = (Map<?, ?>) Reflect.get(renderersField, dispatcher);
        if (renderers == null) return;
        Object current = renderers.get(Mc.SIGN);
        // Skips an absent entry or one that is already ours, so a repeated install does not stack
        // wrappers.
        if (current instanceof BlockEntityRenderer<?> ber && !(current instanceof SignRendererBase)) {
            // The dispatcher's own map is never changed in place; a copy holding the replacement
            // entry is written back into the field.
            Map<Object, Object> replaced = new HashMap<>(renderers);
            replaced.put(Mc.SIGN, new SignRendererWrapper((BlockEntityRenderer<SignBlockEntity>) ber));
            Reflect.set(renderersField, dispatcher, replaced);
        }
    }

    /**
     * 絵名のある看板の板面を描く。バニラの描画も続けるべきとき (絵なし・看板以外・観戦者) は true を返す。
     */
    protected final boolean drawImage(SignBlockEntity sign, PoseStack poseStack,
                                      MultiBufferSource buffers, int packedLight) {
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        // Signs without an image return true, so vanilla draws them normally.
        if (image == null) return true;
        BlockState state = sign.getBlockState();
        boolean wall;
        float rotation;
        if (state.getBlock() instanceof WallSignBlock) {
            wall = true;
            // Wall signs take the yaw of their facing: SOUTH gives 0, WEST 90, NORTH 180 and EAST
            // 270.
            rotation = state.getValue(WallSignBlock.FACING).toYRot();
        } else if (state.getBlock() instanceof StandingSignBlock) {
            wall = false;
            // ROTATION has 16 steps, so each step is 360 / 16 = 22.5 degrees; for example, step 4
            // gives 90.
            rotation = state.getValue(StandingSignBlock.ROTATION) * 22.5F;
        } else {
            // Signs that are neither wall nor standing fall back to vanilla even when they have an
            // image.
            return true;
        }

        // The camera distance is passed to batches for each sign on every frame.
        for (SignImage.Batch p : image.batches(rotation, wall, distance(sign))) {
            Mc.quads(buffers.getBuffer(((Tex) p.texture).renderType), poseStack, p, packedLight);
        }
        // When the player is not a spectator, the false result makes the wrapper skip vanilla, so
        // the sign's text is not drawn over the image.
        MarumaSign.drawn(image);
        // 観戦者にはバニラの描画も重ねる
        return mc.player != null && mc.player.isSpectator();
    }

    /**
     * Straight-line distance from the camera to the block centre: a sign at (10, 64, 0) seen from
     * (10.5, 64.5, 3.5) gives sqrt(0 + 0 + 9) = 3.0.
     */
    private double distance(SignBlockEntity sign) {
        Vec3 camera = mc.gameRenderer.getMainCamera().getPosition();
        double dx = sign.getBlockPos().getX() + 0.5 - camera.x;
        double dy = sign.getBlockPos().getY() + 0.5 - camera.y;
        double dz = sign.getBlockPos().getZ() + 0.5 - camera.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Off-screen culling by the sign's own bounds is disabled for every sign, which leaves
     * shouldRender's distance test to decide visibility.
     */
    public boolean shouldRenderOffScreen() { return true; }
    @Override public boolean shouldRenderOffScreen(SignBlockEntity sign) { return true; }
    public int getViewDistance() { return 512; }

    // 描画距離は絵ごとの視距離 (絵なしは 64)
    @Override
    public boolean shouldRender(SignBlockEntity sign, Vec3 cameraPosition) {
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        // Squared distances are compared to avoid a square root. With a view distance of 100 and a
        // sign 80 blocks away, 6400 < 10000, so it renders.
        double range = image == null ? 64.0 : image.viewDistance();
        double dx = sign.getBlockPos().getX() + 0.5 - cameraPosition.x;
        double dy = sign.getBlockPos().getY() + 0.5 - cameraPosition.y;
        double dz = sign.getBlockPos().getZ() + 0.5 - cameraPosition.z;
        return dx * dx + dy * dy + dz * dz < range * range;
    }

    /**
     * Cached reflected map field, shared by every install call.
     */
    private static Field renderersField;
}
