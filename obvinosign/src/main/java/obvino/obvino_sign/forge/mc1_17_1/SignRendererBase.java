/*
 * Replaces the sign block renderer so that signs whose joined text maps to an image draw that
 * image. install copies the dispatcher's renderer map and stores a SignRendererWrapper built
 * around the existing sign renderer. drawImage draws the image batches and returns whether the
 * normal sign should be drawn as well. The image is looked up from the sign's text on each call,
 * both in drawImage and in the range check m_142756_, which uses the image's own view distance.
 * Orientation comes from the block state: a wall sign uses its facing, a standing sign its
 * rotation.
 */
package obvino.obvino_sign.forge.mc1_17_1;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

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
 * 看板ブロックの描画フック。看板の描画者を包み、画像付きの看板を画像として描く。
 */
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity> {

    /**
     * Resolved on the first install as the Map field of BlockEntityRenderDispatcher, then cached.
     */
    private static Field renderersField;

    /**
     * The renderer that was registered for signs before wrapping.
     */
    protected final BlockEntityRenderer delegate;

    private final Minecraft mc;

    protected SignRendererBase(final BlockEntityRenderer delegate) {
        this.delegate = delegate;
        // Captured at construction and used for the camera position and the player check.
        mc = Minecraft.m_91087_();
    }

    /** ディスパッチャの描画者マップを複製し、看板の描画者を包んだものに差し替える。 */
    static void install(final Minecraft minecraft) {
        final BlockEntityRenderDispatcher dispatcher = minecraft.m_167982_();
        if (null == dispatcher) {
            return;
        }
        if (null == renderersField) {
            renderersField = Reflect.fieldOfType(
                BlockEntityRenderDispatcher.class, Map.class);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        final Map<BlockEntityType<?>, BlockEntityRenderer> renderers
            = (Map<BlockEntityType<?>, BlockEntityRenderer>)
                Reflect.get(renderersField, dispatcher);
        if (null == renderers) {
            return;
        }
        // A missing or already wrapped entry returns without changes, so calling install every
        // tick never nests wrappers.
        final BlockEntityRenderer current = renderers.get(Mc.SIGN);

        if (null == current) {
            return;
        }
        if (current instanceof SignRendererBase) {
            return;
        }

        // A new HashMap replaces the field value, so the dispatcher's previous map object is left
        // unmodified.
        final Map<BlockEntityType<?>, BlockEntityRenderer> replaced
            = new HashMap<>(renderers);
        replaced.put(Mc.SIGN, new SignRendererWrapper(current));
        Reflect.set(renderersField, dispatcher, replaced);
    }

    /**
     * 画像付きなら画像を描く。戻り値が true のときは通常の看板描画も行う
     * （画像が無いとき、看板の種類が不明なとき、観戦モードのとき）。
     */
    protected final boolean drawImage(final SignBlockEntity sign,
                                       final PoseStack poseStack,
                                       final MultiBufferSource bufferSource,
                                       final int light) {
        // The text is rebuilt from all four lines on every draw, so edits to a sign change its
        // image at once.
        final SignImage image = MarumaSign.sign(Mc.signText(sign));

        if (null == image) {
            return true;
        }

        final BlockState blockState = sign.m_58900_();
        final boolean wall;
        final float yaw;
        if (blockState.m_60734_() instanceof WallSignBlock) {
            wall = true;
            yaw = ((Direction) blockState.m_61143_(WallSignBlock.f_58064_))
                .m_122435_();
        } else if (blockState.m_60734_() instanceof StandingSignBlock) {

            wall = false;
            // Each rotation step is 22.5 degrees: rotation 4 gives a yaw of 90, and rotation 15
            // gives 337.5.
            yaw = ((Integer) blockState
                .m_61143_(StandingSignBlock.f_56987_)) * 22.5F;
        } else {
            // Any other block leaves the image undrawn and asks for the normal sign instead.
            return true;
        }

        for (final SignImage.Batch batch
            : image.batches(yaw, wall, distance(sign))) {
            final VertexConsumer consumer = bufferSource.m_6299_(
                ((Tex) batch.texture).renderType);
            Mc.quads(consumer, poseStack, batch, light);
        }
        MarumaSign.drawn(image);
        // After an image is drawn, true is returned only when mc.f_91074_ exists and its m_5833_()
        // is true.
        return mc.f_91074_ != null && mc.f_91074_.m_5833_();
    }

    /** カメラから看板中心までの距離（ブロック）。 */
    private double distance(final SignBlockEntity sign) {
        // Measured from the camera to the block centre, with each coordinate offset by 0.5: a sign
        // at 10,64,10 seen from 10.5,64.5,13.5 is 3 blocks away.
        final Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        final double dx = sign.m_58899_().m_123341_() + 0.5 - cam.f_82479_;
        final double dy = sign.m_58899_().m_123342_() + 0.5 - cam.f_82480_;
        final double dz = sign.m_58899_().m_123343_() + 0.5 - cam.f_82481_;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public boolean m_5932_(final SignBlockEntity sign) {
        return true;
    }

    public int m_142163_() {
        return 512;
    }

    /** 画像の表示距離以内なら描く。画像が無ければ 64 ブロック以内。 */
    @Override
    public boolean m_142756_(final SignBlockEntity sign,
                              final Vec3 cameraPosition) {
        final SignImage image
            = MarumaSign.sign(Mc.signText(sign));
        final double viewDistance;
        if (null == image) {
            // Signs without an image use a 64-block range.
            viewDistance = 64.0;
        } else {
            viewDistance = image.viewDistance();
        }
        final double dx = sign.m_58899_().m_123341_() + 0.5 - cameraPosition.f_82479_;
        final double dy = sign.m_58899_().m_123342_() + 0.5 - cameraPosition.f_82480_;
        final double dz = sign.m_58899_().m_123343_() + 0.5 - cameraPosition.f_82481_;
        // Squared values are compared to skip the square root, and the test is strict: with
        // viewDistance 64, a sign exactly 64 blocks away is not drawn.
        return dx * dx + dy * dy + dz * dz < viewDistance * viewDistance;
    }
}
