/*
 * Wraps the dispatcher's sign renderer so that signs whose joined text maps to an image get that
 * image drawn. The original renderer still draws whenever drawImage asks for it. install swaps in
 * the wrapper under the sign block entity type. drawImage orients the image from the block state
 * and the camera distance. The visibility check widens the cull range to the image's own view
 * distance.
 */
package obvino.obvino_sign.forge.mc1_20_4;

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
 * 看板のレンダラを包み、画像付きの看板には画像を描く。
 */
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity> {

  /**
   * Cached on the first install; it is the dispatcher's field of type Map.
   */
  private static Field renderersField;

  protected final BlockEntityRenderer<SignBlockEntity> delegate;
  private final Minecraft mc = Minecraft.m_91087_();

  protected SignRendererBase(BlockEntityRenderer<SignBlockEntity> delegate) {
    this.delegate = delegate;
  }

  /** dispatcher にある看板のレンダラを包んだものへ差し替える。 */
  @SuppressWarnings("unchecked")
  static void install(Minecraft mc) {
    BlockEntityRenderDispatcher dispatcher = mc.m_167982_();
    if (dispatcher == null) return;
    if (renderersField == null) {
      renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
    }
    Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers =
        (Map<BlockEntityType<?>, BlockEntityRenderer<?>>) Reflect.get(renderersField, dispatcher);
    if (renderers == null) return;
    BlockEntityRenderer<?> existing = renderers.get(Mc.SIGN);
    // Stops when no sign renderer exists yet or it is already wrapped, which lets Adapter call
    // install every tick.
    if (existing == null || existing instanceof SignRendererBase) return;
    // The wrapper goes into a new HashMap that replaces the field, leaving the previous map object
    // as it was.
    Map<BlockEntityType<?>, BlockEntityRenderer<?>> replaced = new HashMap<>(renderers);
    replaced.put(Mc.SIGN, new SignRendererWrapper((BlockEntityRenderer<SignBlockEntity>) existing));
    Reflect.set(renderersField, dispatcher, replaced);
  }

  /**
   * 画像があれば描く。
   *
   * @return 元のレンダラでも描くべきか (画像が無い時と、観戦モードの時)
   */
  protected final boolean drawImage(SignBlockEntity sign, PoseStack poseStack, MultiBufferSource buffers, int light) {
    // The lookup key is the eight lines joined by Mc.signText.
    SignImage image = MarumaSign.sign(Mc.signText(sign));
    if (image == null) return true;
    BlockState blockState = sign.m_58900_();
    boolean wall;
    float yaw;
    if (blockState.m_60734_() instanceof WallSignBlock) {
      wall = true;
      // Wall signs take their yaw from the Direction held in the block state.
      yaw = ((Direction) blockState.m_61143_(WallSignBlock.f_58064_)).m_122435_();
    } else if (blockState.m_60734_() instanceof StandingSignBlock) {
      wall = false;
      // Each rotation step is 22.5 degrees. For example, rotation 4 gives 90 and rotation 15 gives
      // 337.5.
      yaw = 22.5F * (Integer) blockState.m_61143_(StandingSignBlock.f_56987_);
    } else {
      // Any other block leaves the image undrawn and hands drawing to the original renderer.
      return true;
    }
    for (SignImage.Batch batch : image.batches(yaw, wall, distance(sign))) {
      Mc.quads(buffers.m_6299_(((Tex) batch.texture).renderType), poseStack, batch, light);
    }
    MarumaSign.drawn(image);
    return mc.f_91074_ != null && mc.f_91074_.m_5833_();
  }

  /** カメラから看板の中心までの距離。 */
  private double distance(SignBlockEntity sign) {
    // Measured from the camera to the block centre. For example, a sign at (10,64,0) with the
    // camera at (10.5,64.5,3.5) gives offsets 0, 0 and -3, so the distance is 3.0.
    Vec3 camera = mc.f_91063_.m_109153_().m_90583_();
    double x = sign.m_58899_().m_123341_() + 0.5 - camera.f_82479_;
    double y = sign.m_58899_().m_123342_() + 0.5 - camera.f_82480_;
    double z = sign.m_58899_().m_123343_() + 0.5 - camera.f_82481_;
    return Math.sqrt(x * x + y * y + z * z);
  }

  public boolean shouldRenderOffScreen() {
    return true;
  }

  @Override
  public boolean m_5932_(SignBlockEntity sign) {
    return true;
  }

  public int m_142163_() {
    return 512;
  }

  /** 画像の表示距離 (画像が無ければ 64) の内側にある時だけ描く。 */
  @Override
  public boolean m_142756_(SignBlockEntity sign, Vec3 cameraPosition) {
    // Looks the image up again on each call and compares squared distances, so no square root is
    // needed. The test is strict: with view distance 64, a sign centre exactly 64 blocks away is
    // not rendered.
    SignImage image = MarumaSign.sign(Mc.signText(sign));
    double viewDistance = image == null ? 64.0 : image.viewDistance();
    double x = sign.m_58899_().m_123341_() + 0.5 - cameraPosition.f_82479_;
    double y = sign.m_58899_().m_123342_() + 0.5 - cameraPosition.f_82480_;
    double z = sign.m_58899_().m_123343_() + 0.5 - cameraPosition.f_82481_;
    return x * x + y * y + z * z < viewDistance * viewDistance;
  }
}
