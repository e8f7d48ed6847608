/*
 * Puts an image-aware renderer in front of the vanilla sign block-entity renderer. install swaps
 * the sign entry in the render dispatcher's renderer map for a SignRendererWrapper around the
 * original. drawImage draws the core's image for a sign's text and tells the wrapper whether the
 * original should still draw. shouldRender sets the cull distance to the image's view distance.
 */
package obvino.obvino_sign.forge.mc1_21_3;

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

    private static Field renderersField;

    protected final BlockEntityRenderer delegate;
    private final Minecraft mc = Minecraft.getInstance();

    protected SignRendererBase(BlockEntityRenderer delegate) {
        this.delegate = delegate;
    }

    /**
     * Runs each tick and does nothing until the dispatcher, its map and an unwrapped sign renderer
     * exist. The map is copied and the copy is set back, so the existing map itself is not
     * modified.
     */
    static void install(Minecraft mc) {
        BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
        if (dispatcher == null) {
            return;
        }
        if (renderersField == null) {
            renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
        }
        Map<BlockEntityType<?>, BlockEntityRenderer> renderers = (Map<BlockEntityType<?>, BlockEntityRenderer>)
                Reflect.get(renderersField, dispatcher);
        if (renderers == null) {
            return;
        }
        BlockEntityRenderer original = renderers.get(Mc.SIGN);
        if (original == null || original instanceof SignRendererBase) {
            return;
        }
        Map<BlockEntityType<?>, BlockEntityRenderer> replaced = new HashMap<>(renderers);
        replaced.put(Mc.SIGN, new SignRendererWrapper(original));
        Reflect.set(renderersField, dispatcher, replaced);
    }

    // Returns whether the original sign renderer should still draw the sign.
    protected final boolean drawImage(SignBlockEntity sign, PoseStack poseStack,
            MultiBufferSource buffers, int light) {
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        if (image == null) {
            return true;
        }
        // Wall signs take the yaw of their facing, so north gives 180. Standing signs turn their 0
        // to 15 rotation into degrees in steps of 22.5, so rotation 4 gives 90. Any other block
        // keeps vanilla rendering.
        BlockState state = sign.getBlockState();
        float yaw;
        boolean wall;
        if (state.getBlock() instanceof WallSignBlock) {
            wall = true;
            yaw = ((Direction) state.getValue(WallSignBlock.FACING_2)).toYRot();
        } else if (state.getBlock() instanceof StandingSignBlock) {
            wall = false;
            yaw = state.getValue(StandingSignBlock.ROTATION) * 22.5F;
        } else {
            return true;
        }
        for (SignImage.Batch batch : image.batches(yaw, wall, distance(sign))) {
            Mc.quads(buffers.getBuffer(((Tex) batch.texture).renderType), poseStack, batch, light);
        }
        MarumaSign.drawn(image);
        // After an image is drawn the original renderer is skipped, except when the player is a
        // spectator.
        return mc.player != null && mc.player.isSpectator();
    }

    /**
     * Computes the straight-line distance from the camera to the block centre, which is passed to
     * the core when building the batches.
     */
    private double distance(SignBlockEntity sign) {
        Vec3 camera = mc.gameRenderer.getMainCamera().getPosition();
        double dx = sign.getBlockPos().getX() + 0.5 - camera.x;
        double dy = sign.getBlockPos().getY() + 0.5 - camera.y;
        double dz = sign.getBlockPos().getZ() + 0.5 - camera.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public boolean shouldRenderOffScreen(SignBlockEntity pBlockEntity) {
        return true;
    }

    public int getViewDistance() {
        return 512;
    }

    @Override
    public boolean shouldRender(SignBlockEntity pBlockEntity, Vec3 cameraPos) {
        SignImage image = MarumaSign.sign(Mc.signText(pBlockEntity));
        // Signs without an image are culled at 64 blocks, and image signs at the image's view
        // distance. Squared distances are compared, so a sign 30 and 40 blocks off on two axes
        // (2500) is kept at 64 (4096).
        double viewDistance = image == null ? 64 : image.viewDistance();
        double dx = pBlockEntity.getBlockPos().getX() + 0.5 - cameraPos.x;
        double dy = pBlockEntity.getBlockPos().getY() + 0.5 - cameraPos.y;
        double dz = pBlockEntity.getBlockPos().getZ() + 0.5 - cameraPos.z;
        return dx * dx + dy * dy + dz * dz < viewDistance * viewDistance;
    }
}
