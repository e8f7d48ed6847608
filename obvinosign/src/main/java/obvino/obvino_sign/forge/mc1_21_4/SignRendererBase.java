/*
 * Puts a wrapper around the sign block entity renderer so that signs whose text the core turns
 * into an image are drawn as textured quads. install() finds the dispatcher's renderer map by
 * reflection and stores a copy of it in which the sign entry is wrapped. On each frame,
 * drawImage() asks the core for an image and works out the yaw from the block state. It then
 * writes the image's batches and reports whether the original renderer should still draw the text.
 * shouldRender() uses the image's own view distance, or 64 blocks when there is no image.
 */
package obvino.obvino_sign.forge.mc1_21_4;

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
 * 看板の {@link BlockEntityRenderer} を包み、看板画像を描く基底クラス。
 *
 * <p>{@link #drawImage} の戻り値が {@code true} のときだけ元の renderer を呼ぶ。</p>
 */
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity> {

    /**
     * Reflective handle to the dispatcher's renderer map, found by type on the first install() and
     * then kept for all later calls.
     */
    private static Field renderersField;

    /** 包んでいる元の renderer。 */
    protected final BlockEntityRenderer delegate;
    /** クライアントのシングルトン。 */
    private final Minecraft mc = Minecraft.getInstance();

    protected SignRendererBase(final BlockEntityRenderer delegate) {
        this.delegate = delegate;
    }

    /**
     * ディスパッチャのレンダラマップで、看板の renderer をこのクラスの包みに差し替える。
     * 差し替え済みなら何もしない。ディスパッチャやマップが取れないときも何もしない。
     *
     * @param mc クライアントのシングルトン
     */
    static void install(final Minecraft mc) {
        final BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
        if (dispatcher == null) {
            return;
        }
        if (renderersField == null) {
            renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
        }
        final Map<BlockEntityType<?>, BlockEntityRenderer> renderers = (Map) Reflect.get(renderersField, dispatcher);
        if (renderers == null) {
            return;
        }
        final BlockEntityRenderer current = renderers.get(Mc.SIGN);
        // An entry that is already wrapped is left alone, so repeated calls never stack wrappers.
        if (current == null || current instanceof SignRendererBase) {
            return;
        }
        // Builds a new map with the wrapped sign entry and writes it back into the field, rather
        // than changing the existing map.
        final Map<BlockEntityType<?>, BlockEntityRenderer> replaced = new HashMap<>(renderers);
        replaced.put(Mc.SIGN, new SignRendererWrapper(current));
        Reflect.set(renderersField, dispatcher, replaced);
    }

    /**
     * 看板画像を描いてから元 renderer に渡すか判定する。
     *
     * @param sign 対象の看板
     * @param poseStack 直前の pose
     * @param buffer 頂点を流し込む先
     * @param light 明るさ
     * @return {@code true} なら元 renderer に渡す
     */
    protected final boolean drawImage(final SignBlockEntity sign,
                                      final PoseStack poseStack,
                                      final MultiBufferSource buffer,
                                      final int light) {
        // A null image means the sign's text does not produce an image, so the original renderer
        // draws it as usual.
        final SignImage image = MarumaSign.sign(Mc.signText(sign));
        if (image == null) {
            return true;
        }
        final BlockState state = sign.getBlockState();
        final boolean wall;
        final float yaw;
        if (state.getBlock() instanceof WallSignBlock) {
            wall = true;
            // Wall signs take their yaw straight from the facing direction.
            yaw = state.getValue(WallSignBlock.FACING).toYRot();
        } else if (state.getBlock() instanceof StandingSignBlock) {
            wall = false;
            // ROTATION is multiplied by 22.5 degrees, so 16 steps cover a full turn; for example,
            // rotation 4 gives a yaw of 90.
            yaw = state.getValue(StandingSignBlock.ROTATION) * 22.5F;
        } else {
            // Any other sign block falls back to the original renderer without an image.
            return true;
        }
        for (final SignImage.Batch batch : image.batches(yaw, wall, distance(sign))) {
            // The batch texture is the handle made by the platform's texture factory, so it is
            // cast back to Tex to get its render type.
            Mc.quads(buffer.getBuffer(((Tex) batch.texture).renderType), poseStack, batch, light);
        }
        MarumaSign.drawn(image);
        // After an image is drawn, the vanilla text is added on top only for a spectator; for
        // anyone else the image replaces the text.
        return mc.player != null && mc.player.isSpectator();
    }

    /** カメラから看板の中心までの距離。 */
    private double distance(final SignBlockEntity sign) {
        // Measures to the block's centre, which is why 0.5 is added to each coordinate.
        final Vec3 camera = mc.gameRenderer.getMainCamera().getPosition();
        final double x = sign.getBlockPos().getX() + 0.5 - camera.x;
        final double y = sign.getBlockPos().getY() + 0.5 - camera.y;
        final double z = sign.getBlockPos().getZ() + 0.5 - camera.z;
        return Math.sqrt(x * x + y * y + z * z);
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public boolean shouldRenderOffScreen(final SignBlockEntity sign) {
        return true;
    }

    public int getViewDistance() {
        return 512;
    }

    @Override
    public boolean shouldRender(final SignBlockEntity sign, final Vec3 cameraPosition) {
        final SignImage image = MarumaSign.sign(Mc.signText(sign));
        // With no image the limit is 64 blocks. Squared lengths are compared so no square root is
        // needed; for example, a limit of 64 accepts any squared distance under 4096.
        final double distance = image == null ? 64.0 : image.viewDistance();
        final double x = sign.getBlockPos().getX() + 0.5 - cameraPosition.x;
        final double y = sign.getBlockPos().getY() + 0.5 - cameraPosition.y;
        final double z = sign.getBlockPos().getZ() + 0.5 - cameraPosition.z;
        return x * x + y * y + z * z < distance * distance;
    }
}
