package obvino.obvino_sign.forge.mc1_21_5;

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
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the sign image for every sign, standing or wall.
 *
 * <p>This wraps whatever renderer is currently registered for signs; the wrapped renderer still draws the
 * sign when no image is drawn, or when the player is a spectator.
 */
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity> {
    /**
     * Found once on the dispatcher and then reused.
     */
    private static Field renderersField;

    protected final BlockEntityRenderer delegate;
    private final Minecraft mc = Minecraft.getInstance();

    protected SignRendererBase(BlockEntityRenderer delegate) {
        this.delegate = delegate;
    }


    // ====================================================================
    //  Installation
    // ====================================================================

    /**
     * Replaces the sign renderer with a wrapper around whatever is registered for {@link Mc#SIGN}.
     **/
    static void install(Minecraft mc) {
        BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
        if (dispatcher == null) {
            return;
        }
        if (renderersField == null) {
            // The first Map field of the dispatcher is taken as the renderer map.
            renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
        }
        Map<BlockEntityType<?>, BlockEntityRenderer> renderers = Reflect.get(renderersField, dispatcher);
        if (renderers == null) {
            return;
        }
        BlockEntityRenderer current = renderers.get(Mc.SIGN);
        // Missing, or already wrapped; nothing to do in either case.
        if (current == null || current instanceof SignRendererBase) {
            return;
        }
        // Copied and set back, so the map read from the dispatcher is never written to.
        var replaced = new HashMap<BlockEntityType<?>, BlockEntityRenderer>(renderers);
        replaced.put(Mc.SIGN, new SignRendererWrapper(current));
        Reflect.set(renderersField, dispatcher, replaced);
    }


    // ====================================================================
    //  Drawing
    // ====================================================================

    /**
     * Draws the sign image if there is one for this sign.
     *
     * @return whether the wrapped renderer should still draw the sign: always when no image is drawn, and
     *         for spectators when one is
     **/
    protected final boolean drawImage(SignBlockEntity sign, PoseStack poseStack, MultiBufferSource buffers, int light) {
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        if (image == null)
            return true;

        BlockState blockState = sign.getBlockState();
        float yaw;
        boolean wall;
        if (blockState.getBlock() instanceof WallSignBlock) {
            wall = true;
            // A wall sign's yaw comes from the direction it faces.
            yaw = blockState.getValue(WallSignBlock.FACING).toYRot();
        } else if (blockState.getBlock() instanceof StandingSignBlock) {
            wall = false;
            // The rotation property has 16 steps of 22.5 degrees, so a rotation of 4 gives 90
            // degrees.
            yaw = blockState.getValue(StandingSignBlock.ROTATION) * 22.5f;
        } else {
            // Any other sign block gets no image, and the wrapped renderer draws it.
            return true;
        }

        for (SignImage.Batch batch : image.batches(yaw, wall, distance(sign)))
            Mc.quads(buffers.getBuffer(((Tex) batch.texture).renderType), poseStack, batch, light);
        MarumaSign.drawn(image);
        // With no player this returns false, so the wrapped renderer is skipped.
        return mc.player != null && mc.player.isSpectator();
    }

    /**
     * Distance from the block centre to the camera. A sign at 0,0,0 seen from 3.5,4.5,0.5 is 5
     * blocks away.
     */
    private double distance(SignBlockEntity sign) {
        Vec3 camera = mc.gameRenderer.getMainCamera().getPosition();
        double dx = sign.getBlockPos().getX() + 0.5 - camera.x;
        double dy = sign.getBlockPos().getY() + 0.5 - camera.y;
        double dz = sign.getBlockPos().getZ() + 0.5 - camera.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    // ====================================================================
    //  Scheduling
    // ====================================================================

    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public boolean shouldRenderOffScreen(SignBlockEntity blockEntity) {
        return true;
    }

    /**
     * An upper limit; shouldRender applies each sign's own limit.
     */
    public int getViewDistance() {
        return 512;
    }

    @Override
    public boolean shouldRender(SignBlockEntity sign, Vec3 cameraPosition) {
        // The image's view distance; a sign with no image uses 64 blocks.
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        double view = image == null ? 64 : image.viewDistance();
        double dx = sign.getBlockPos().getX() + 0.5 - cameraPosition.x;
        double dy = sign.getBlockPos().getY() + 0.5 - cameraPosition.y;
        double dz = sign.getBlockPos().getZ() + 0.5 - cameraPosition.z;
        // Squared distances are compared, so a view of 64 means the squared distance must be under
        // 4096.
        return dx * dx + dy * dy + dz * dz < view * view;
    }
}
