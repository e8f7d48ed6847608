/*
 * Shared base for sign block-entity renderers that draw a sign's image in place of, or along with,
 * the normal rendering. install replaces the dispatcher's renderer map with a copy whose sign
 * entry is a SignRendererWrapper around the original. drawImage draws the image and returns
 * whether the delegate should draw as well. The visibility overrides report true for off-screen
 * drawing and base the range test on each image's own view distance, or 64 when there is no image.
 */
package obvino.obvino_sign.forge.mc1_19_2;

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
 * 看板の {@code BlockEntityRenderer} を置き換えるラッパーの共通部分.
 *
 * <p>画像の描画は {@link #drawImage} で行う.
 */
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity> {
    /** レンダーディスパッチャ内部 map のフィールド. */
    private static Field renderersField;
    /** 元のレンダラ. */
    protected final BlockEntityRenderer delegate;
    /**
     * Captured at construction; used for the camera position and the f_91074_ check.
     */
    private final Minecraft mc = Minecraft.m_91087_();

    protected SignRendererBase(BlockEntityRenderer delegate) {
        this.delegate = delegate;
    }

    /** ディスパッチャの map 内の看板レンダラをラッパーに置き換える. */
    static void install(Minecraft client) {
        BlockEntityRenderDispatcher dispatcher = client.m_167982_();
        if (dispatcher == null) {
            return;
        }
        if (renderersField == null) {
            // Found by its declared type on first use and cached.
            renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
        }
        @SuppressWarnings("unchecked")
        Map<BlockEntityType<?>, BlockEntityRenderer> current =
                (Map<BlockEntityType<?>, BlockEntityRenderer>)Reflect.get(renderersField, dispatcher);
        if (current == null) {
            return;
        }
        BlockEntityRenderer signRenderer = current.get(Mc.SIGN);
        // When there is no sign entry, or it is already wrapped, the map is left unchanged, so
        // calling install every tick costs only a lookup.
        if (signRenderer == null || signRenderer instanceof SignRendererBase) {
            return;
        }

        // A copy with the sign entry swapped is stored in the field, so the original map object
        // itself is never modified.
        Map<BlockEntityType<?>, BlockEntityRenderer> replaced = new HashMap<>(current);
        replaced.put(Mc.SIGN, new SignRendererWrapper(signRenderer));
        Reflect.set(renderersField, dispatcher, replaced);
    }

    /**
     * 看板を画像で描画する. 画像なし・看板でないときや, 描画後もスペクテイターのときは
     * 元のレンダラも描くべきとして {@code true} を返す.
     */
    protected final boolean drawImage(SignBlockEntity blockEntity, PoseStack poseStack, MultiBufferSource buffer, int light) {
        // Looks the image up from the four lines joined by Mc.signText; no image means true, so
        // only the delegate draws.
        SignImage image = MarumaSign.sign(Mc.signText(blockEntity));
        if (image == null) {
            return true;
        }
        BlockState state = blockEntity.m_58900_();
        boolean hanging;
        float rotationDegrees;
        // A WallSignBlock counts as hanging, with its angle from the facing's m_122435_. A
        // StandingSignBlock multiplies its rotation value by 22.5, so 4 gives 90 degrees. Any
        // other block returns true without drawing an image.
        if (state.m_60734_() instanceof WallSignBlock) {
            hanging = true;
            rotationDegrees = state.m_61143_(WallSignBlock.f_58064_).m_122435_();
        }
        else if (state.m_60734_() instanceof StandingSignBlock) {
            hanging = false;
            rotationDegrees = state.m_61143_(StandingSignBlock.f_56987_) * 22.5f;
        }
        else {
            return true;
        }
        double distance = distance(blockEntity);
        for (SignImage.Batch batch : image.batches(rotationDegrees, hanging, distance)) {
            Mc.quads(buffer.m_6299_(((Tex)batch.texture).renderType), poseStack, batch, light);
        }
        MarumaSign.drawn(image);
        // After drawing, true is returned only when f_91074_ exists and m_5833_ is true, in which
        // case the delegate draws too.
        return mc.f_91074_ != null && mc.f_91074_.m_5833_();
    }

    private double distance(SignBlockEntity blockEntity) {
        Vec3 view = mc.f_91063_.m_109153_().m_90583_();
        // Measured from the block centre, position plus 0.5 on each axis: a block at 10, 64, -3
        // has its centre at 10.5, 64.5, -2.5.
        double dx = blockEntity.m_58899_().m_123341_() + 0.5 - view.f_82479_;
        double dy = blockEntity.m_58899_().m_123342_() + 0.5 - view.f_82480_;
        double dz = blockEntity.m_58899_().m_123343_() + 0.5 - view.f_82481_;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Returns true for every sign, whether or not it has an image, as m_5932_ below does.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public boolean m_5932_(SignBlockEntity blockEntity) {
        return true;
    }

    /**
     * A fixed 512 for every sign, regardless of its image.
     */
    public int m_142163_() {
        return 512;
    }

    @Override
    public boolean m_142756_(SignBlockEntity blockEntity, Vec3 cameraPos) {
        // Compares squared distances: with the default of 64, a sign 50 blocks away passes (2500 <
        // 4096) but one 70 away does not (4900). Signs with an image use that image's viewDistance
        // instead.
        SignImage image = MarumaSign.sign(Mc.signText(blockEntity));
        double viewDistance = image == null ? 64 : image.viewDistance();
        double dx = blockEntity.m_58899_().m_123341_() + 0.5 - cameraPos.f_82479_;
        double dy = blockEntity.m_58899_().m_123342_() + 0.5 - cameraPos.f_82480_;
        double dz = blockEntity.m_58899_().m_123343_() + 0.5 - cameraPos.f_82481_;
        return dx * dx + dy * dy + dz * dz < viewDistance * viewDistance;
    }
}
