/*
 * Base block entity renderer for signs that draws a sign image built from the sign's text,
 * alongside or in place of the original renderer. install swaps the dispatcher's sign renderer for
 * a SignRendererWrapper around the current one, writing back a copy of the renderer map. drawImage
 * orients image batches from the block state and the camera distance, then tells the caller
 * whether the original renderer should still draw. The visibility overrides render off screen and
 * use the image's own view distance in place of the 64-block fallback.
 */
package obvino.obvino_sign.neoforge.mc1_21_5;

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

abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity> {

    /**
     * Cached after the first lookup and shared by all install calls.
     */
    private static Field renderersField;

    protected final BlockEntityRenderer delegate;
    private final Minecraft mc = Minecraft.getInstance();

    protected SignRendererBase(BlockEntityRenderer delegate) {
        this.delegate = delegate;
    }

    // 看板の renderer をまだ包んでいなければラッパーに差し替える
    static void install(Minecraft mc) {
        BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
        if (dispatcher == null)
            return;

        // Taken as the Map-typed field of the dispatcher, found by type.
        if (renderersField == null)
            renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);

        @SuppressWarnings("unchecked")
        Map<BlockEntityType<?>, BlockEntityRenderer> renderers
                = (Map<BlockEntityType<?>, BlockEntityRenderer>) Reflect.get(renderersField, dispatcher);
        if (renderers == null)
            return;

        BlockEntityRenderer current = renderers.get(Mc.SIGN);
        // Skips when there is no sign renderer or it is already wrapped, so repeated calls never
        // nest wrappers.
        if (current == null || current instanceof SignRendererBase)
            return;

        Map<BlockEntityType<?>, BlockEntityRenderer> replaced = new HashMap<>(renderers);
        replaced.put(Mc.SIGN, new SignRendererWrapper(current));
        Reflect.set(renderersField, dispatcher, replaced);
    }

    protected final boolean drawImage(
            SignBlockEntity sign,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int light
    ) {
        // With no image, true is returned so the original sign text is drawn.
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        if (image == null)
            return true;

        BlockState blockState = sign.getBlockState();
        boolean wall;
        float yaw;
        if (blockState.getBlock() instanceof WallSignBlock) {
            wall = true;
            yaw = blockState.getValue(WallSignBlock.FACING_2).toYRot();
        } else if (blockState.getBlock() instanceof StandingSignBlock) {
            wall = false;
            // ROTATION has 16 steps of 22.5 degrees, so a rotation of 4 gives a yaw of 90.
            yaw = blockState.getValue(StandingSignBlock.ROTATION) * 22.5F;
        } else {
            // Any other sign block falls back to the original renderer without drawing an image.
            return true;
        }

        for (SignImage.Batch batch : image.batches(yaw, wall, distance(sign)))
            Mc.quads(buffers.getBuffer(((Tex) batch.texture).renderType), poseStack, batch, light);

        MarumaSign.drawn(image);
        // After an image is drawn, the original renderer runs only for a spectator player;
        // otherwise the image replaces it.
        return mc.player != null && mc.player.isSpectator();
    }

    /**
     * Distance from the camera to the block centre; a camera offset of 3, 0 and 4 blocks from that
     * centre gives 5.
     */
    private double distance(SignBlockEntity sign) {
        Vec3 camera = mc.gameRenderer.getMainCamera().getPosition();
        double x = sign.getBlockPos().getX() + 0.5 - camera.x;
        double y = sign.getBlockPos().getY() + 0.5 - camera.y;
        double z = sign.getBlockPos().getZ() + 0.5 - camera.z;
        return Math.sqrt(x * x + y * y + z * z);
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public boolean shouldRenderOffScreen(SignBlockEntity sign) {
        return true;
    }

    public int getViewDistance() {
        return 512;
    }

    // 画像があればその表示距離、無ければ 64 ブロック以内で描画する
    @Override
    public boolean shouldRender(SignBlockEntity sign, Vec3 cameraPosition) {
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        // Squared distances are compared to avoid a square root; the 64-block fallback becomes a
        // limit of 4096.
        double distance = image == null ? 64.0 : image.viewDistance();
        double x = sign.getBlockPos().getX() + 0.5 - cameraPosition.x;
        double y = sign.getBlockPos().getY() + 0.5 - cameraPosition.y;
        double z = sign.getBlockPos().getZ() + 0.5 - cameraPosition.z;
        return x * x + y * y + z * z < distance * distance;
    }

}
