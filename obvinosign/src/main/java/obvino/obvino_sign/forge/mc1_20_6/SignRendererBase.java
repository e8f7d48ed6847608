package obvino.obvino_sign.forge.mc1_20_6;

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
 * A sign block-entity renderer that draws the generated image as textured
 * quads, batched per {@link Tex}, and wraps the renderer vanilla had.
 */
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity> {

    /** Resolved once: the renderer map's field inside the dispatcher. */
    private static Field renderersField;

    /** The renderer vanilla had registered for sign block entities. */
    protected final BlockEntityRenderer<SignBlockEntity> delegate;

    /**
     * Captured when the renderer is built and reused for every frame's camera and player lookups.
     */
    private final Minecraft mc = Minecraft.getInstance();

    protected SignRendererBase(BlockEntityRenderer<SignBlockEntity> delegate) {
        this.delegate = delegate;
    }

    /**
     * Swap the sign renderer for ours, once. The dispatcher's map is replaced
     * with a copy that holds the wrapper instead of being modified in place.
     */
    static void install(Minecraft mc) {
        // Returns quietly while the dispatcher is not yet created, so a later call can try again.
        BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
        if (dispatcher == null) return;
        if (renderersField == null) {
            // The first Map-typed field in the dispatcher is assumed to be the renderer table.
            renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
        }
        @SuppressWarnings("unchecked")
        Map<BlockEntityType<?>, BlockEntityRenderer> renderers = (Map<BlockEntityType<?>, BlockEntityRenderer>)
                Reflect.get(renderersField, dispatcher);
        if (renderers == null) return;
        BlockEntityRenderer current = renderers.get(Mc.SIGN);
        // Already wrapped means nothing to do, so repeated calls never wrap the wrapper a second
        // time.
        if (current == null || current instanceof SignRendererBase) return;
        // Copied, so the dispatcher's original map is never modified in place.
        Map<BlockEntityType<?>, BlockEntityRenderer> replaced = new HashMap<>(renderers);
        replaced.put(Mc.SIGN, new SignRendererWrapper(current));
        Reflect.set(renderersField, dispatcher, replaced);
    }

    /** Draw the current image on this sign; {@code true} when the vanilla renderer should draw as well. */
    protected final boolean drawImage(SignBlockEntity sign, PoseStack poseStack, MultiBufferSource buffers, int light) {
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        // No image for this text means vanilla draws the sign alone.
        if (image == null) return true;

        // Standing signs rotate in 16 steps of 22.5 degrees.
        BlockState blockState = sign.getBlockState();
        boolean wall;
        float yaw;
        if (blockState.getBlock() instanceof WallSignBlock) {
            wall = true;
            yaw = blockState.getValue(WallSignBlock.FACING).toYRot();
        } else if (blockState.getBlock() instanceof StandingSignBlock) {
            wall = false;
            // ROTATION runs from 0 to 15, so a value of 4 gives 90 degrees.
            yaw = blockState.getValue(StandingSignBlock.ROTATION) * 22.5f;
        } else {
            // Any other sign block is left entirely to vanilla.
            return true;
        }

        for (SignImage.Batch batch : image.batches(yaw, wall, distance(sign))) {
            Mc.quads(buffers.getBuffer(((Tex) batch.texture).renderType), poseStack, batch, light);
        }
        MarumaSign.drawn(image);
        // After the image is drawn, vanilla text is drawn as well only for a spectator.
        return mc.player != null && mc.player.isSpectator();
    }

    /**
     * Straight-line distance from the block centre to the camera, in blocks.
     */
    private double distance(SignBlockEntity sign) {
        Vec3 camera = mc.gameRenderer.getMainCamera().getPosition();
        double x = sign.getBlockPos().getX() + 0.5 - camera.x;
        double y = sign.getBlockPos().getY() + 0.5 - camera.y;
        double z = sign.getBlockPos().getZ() + 0.5 - camera.z;
        return Math.sqrt(x * x + y * y + z * z);
    }

    // ── render-distance admission ───────────────────────────────────────
    // Signs are admitted off screen and up to 512 blocks away; shouldRender()
    // then cuts them off at the image's own view distance.

    public boolean shouldRenderOffScreen() {
        // Both forms return true so a sign is not culled just because its block is off screen.
        return true;
    }

    @Override
    public boolean shouldRenderOffScreen(SignBlockEntity sign) {
        return true;
    }

    public int getViewDistance() {
        // Upper bound for admission; shouldRender applies the real limit.
        return 512;
    }

    @Override
    public boolean shouldRender(SignBlockEntity sign, Vec3 cameraPosition) {
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        // Signs without an image fall back to 64 blocks.
        double d = image == null ? 64 : image.viewDistance();
        double x = sign.getBlockPos().getX() + 0.5 - cameraPosition.x;
        double y = sign.getBlockPos().getY() + 0.5 - cameraPosition.y;
        double z = sign.getBlockPos().getZ() + 0.5 - cameraPosition.z;
        // Squared distances avoid a square root; for a limit of 64, anything under 4096 passes.
        return x * x + y * y + z * z < d * d;
    }
}
