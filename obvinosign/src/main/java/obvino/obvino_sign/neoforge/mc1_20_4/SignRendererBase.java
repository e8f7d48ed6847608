/*
 * Replaces the sign entry in the block-entity renderer map with SignRendererWrapper and decides
 * whether a sign draws an image, vanilla text, or both. Sign text goes through MarumaSign.sign,
 * and the resulting batches are oriented from the block state and drawn with the camera distance.
 * shouldRender extends the visible range to the image's own view distance.
 */
package obvino.obvino_sign.neoforge.mc1_20_4;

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
 * 看板ブロックの描画。{@link BlockEntityRenderDispatcher} の renderer map の看板用エントリを
 * {@link SignRendererWrapper} に差し替え、画像がある看板は画像を描く。
 */
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity> {

  /**
   * This is looked up on the first install and cached.
   */
  private static Field renderersField;

  protected final BlockEntityRenderer delegate;
  private final Minecraft mc = Minecraft.getInstance();

  protected SignRendererBase(BlockEntityRenderer delegate) {
    this.delegate = delegate;
  }

  /**
   * 看板の renderer が自前のものでなければ差し替える。map は複製して差し替え後の map をセットする。
   */
  static void install(Minecraft mc) {
    BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
    if (dispatcher == null) return;
    if (renderersField == null) {
      renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
    }
    Map<BlockEntityType<?>, BlockEntityRenderer> renderers =
        (Map<BlockEntityType<?>, BlockEntityRenderer>) Reflect.get(renderersField, dispatcher);
    if (renderers == null) return;
    BlockEntityRenderer current = renderers.get(Mc.SIGN);
    // The method returns if no sign renderer exists yet or it is already a wrapper, so repeated
    // ticks make no changes.
    if (current == null || current instanceof SignRendererBase) return;
    // The map is copied and the copy is written back, instead of the existing map being changed.
    Map<BlockEntityType<?>, BlockEntityRenderer> replaced = new HashMap<>(renderers);
    replaced.put(Mc.SIGN, new SignRendererWrapper(current));
    Reflect.set(renderersField, dispatcher, replaced);
  }

  /**
   * 画像があれば描く。
   *
   * @return true なら呼び側は vanilla の delegate でも描く
   */
  protected final boolean drawImage(
      SignBlockEntity sign, PoseStack poseStack, MultiBufferSource buffers, int light) {
    SignImage image = MarumaSign.sign(Mc.signText(sign));
    if (image == null) return true;
    BlockState blockState = sign.getBlockState();
    boolean wall;
    float yaw;
    if (blockState.getBlock() instanceof WallSignBlock) {
      wall = true;
      yaw = blockState.getValue(WallSignBlock.FACING).toYRot();
    } else if (blockState.getBlock() instanceof StandingSignBlock) {
      wall = false;
      // ROTATION runs in sixteenths of a turn, so for example 4 × 22.5 gives 90 degrees.
      yaw = blockState.getValue(StandingSignBlock.ROTATION) * 22.5f;
    } else {
      // Other sign blocks never get the image drawn and are left to vanilla.
      return true; // 壁掛けでも立て看板でもなければ vanilla に任せる
    }
    for (SignImage.Batch batch : image.batches(yaw, wall, distance(sign))) {
      Mc.quads(buffers.getBuffer(((Tex) batch.texture).renderType), poseStack, batch, light);
    }
    MarumaSign.drawn(image);
    // スペクテイター時は vanilla の看板も描く
    return mc.player != null && mc.player.isSpectator();
  }

  /** カメラから看板の中心までの距離 */
  private double distance(SignBlockEntity sign) {
    Vec3 camera = mc.gameRenderer.getMainCamera().getPosition();
    // The +0.5 offsets measure from the block centre, not from its corner.
    double x = sign.getBlockPos().getX() + 0.5 - camera.x;
    double y = sign.getBlockPos().getY() + 0.5 - camera.y;
    double z = sign.getBlockPos().getZ() + 0.5 - camera.z;
    return Math.sqrt(x * x + y * y + z * z);
  }

  public boolean shouldRenderOffScreen() {
    return true;
  }

  @Override
  public boolean shouldRenderOffScreen(SignBlockEntity target) {
    return true;
  }

  public int getViewDistance() {
    return 512;
  }

  @Override
  public boolean shouldRender(SignBlockEntity sign, Vec3 camera) {
    SignImage image = MarumaSign.sign(Mc.signText(sign));
    // A sign with no image keeps 64 blocks. Squared lengths are compared, so an offset of (3, 4,
    // 0) gives 25 < 64², which is 4096.
    double range = image == null ? 64.0 : image.viewDistance();
    double x = sign.getBlockPos().getX() + 0.5 - camera.x;
    double y = sign.getBlockPos().getY() + 0.5 - camera.y;
    double z = sign.getBlockPos().getZ() + 0.5 - camera.z;
    return x * x + y * y + z * z < range * range;
  }
}
