/*
 * Replaces the game's sign block-entity renderer with a wrapper that draws MarumaSign images as
 * textured quad batches and uses the original renderer for everything else. install reflectively
 * reads the dispatcher's renderer map and writes back a copy in which the Mc.SIGN entry is a
 * SignRendererWrapper around the current renderer. The wrapper's render calls drawImage and passes
 * the sign on to delegate when drawImage returns true. shouldRender gives image signs their own
 * visible range, and plain signs get 64 blocks.
 */
package obvino.obvino_sign.neoforge.mc1_21_4;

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
 * 看板エンティティを描く {@link BlockEntityRenderer} を差し替えるラッパの共通部分。
 * 元レンダラーへの委譲と看板文字列の取得、画像の描画を担う。
 */
abstract class SignRendererBase implements BlockEntityRenderer<SignBlockEntity> {
  // ディスパッチャが持つレンダラーのマップのフィールド。初回にMapの型で特定し、以後キャッシュする
  private static Field renderersField;

  /**
   * The renderer that was registered for Mc.SIGN when install ran; every sign that is not drawn as
   * an image is passed back to it.
   */
  protected final BlockEntityRenderer delegate;
  private final Minecraft mc = Minecraft.getInstance();

  protected SignRendererBase(BlockEntityRenderer delegate) {
    this.delegate = delegate;
  }

  /**
   * 看板エンティティの描画器を差し替える。自身が既に差し替わっていれば何もしない
   * (呼ぶたびに包み直して深くならないようにする)。マップを取得できなければ黙って復帰する。
   */
  static void install(Minecraft mc) {
    // No dispatcher yet means nothing to patch, so callers can simply call install again later.
    BlockEntityRenderDispatcher dispatcher = mc.getBlockEntityRenderDispatcher();
    if (dispatcher == null) {
      return;
    }
    // The reflected field is looked up once and kept in a static, so later calls skip the search.
    if (renderersField == null) {
      renderersField = Reflect.fieldOfType(BlockEntityRenderDispatcher.class, Map.class);
    }
    @SuppressWarnings("unchecked")
    Map<BlockEntityType<?>, BlockEntityRenderer> renderers =
      (Map<BlockEntityType<?>, BlockEntityRenderer>) Reflect.get(renderersField, dispatcher);
    if (renderers == null) {
      return;
    }
    // A null entry means no sign renderer is registered yet; the next call tries again.
    BlockEntityRenderer current = renderers.get(Mc.SIGN);
    if (current == null || current instanceof SignRendererBase) {
      return;
    }
    // A new HashMap is filled and written back through the field instead of calling put on the
    // live map, so this also works when the original map cannot be modified.
    Map<BlockEntityType<?>, BlockEntityRenderer> replaced = new HashMap<>(renderers);
    replaced.put(Mc.SIGN, new SignRendererWrapper(current));
    Reflect.set(renderersField, dispatcher, replaced);
  }

  /**
   * 看板文字から画像を引き、得た四角形バッチを描く。画像にならない看板ではtrueを返して呼び出し側に元の描画を任せる。
   * 画像を描いた後は、観戦者のときだけtrueを返す。
   */
  protected final boolean drawImage(SignBlockEntity sign, PoseStack poseStack, MultiBufferSource buffers,
                                    int light) {
    // A null image means the sign's text does not name an image, so the original renderer draws
    // it.
    SignImage image = MarumaSign.sign(Mc.signText(sign));
    if (image == null) {
      return true;
    }
    BlockState blockState = sign.getBlockState();
    boolean wall;
    float yaw;
    // Wall signs take their yaw from the facing direction, e.g. EAST gives toYRot() = 270.
    if (blockState.getBlock() instanceof WallSignBlock) {
      wall = true;
      yaw = blockState.getValue(WallSignBlock.FACING).toYRot();
    } else if (blockState.getBlock() instanceof StandingSignBlock) {
      wall = false;
      // Standing signs have 16 rotation steps of 22.5 degrees, e.g. ROTATION 4 gives a yaw of 90.
      yaw = blockState.getValue(StandingSignBlock.ROTATION) * 22.5F;
    } else {
      // Any other sign block, such as a hanging sign, is left to the original renderer.
      return true;
    }
    // Each batch can carry a different texture, so a buffer is fetched for each batch's own render
    // type; its texture handle must be a Tex.
    for (SignImage.Batch batch : image.batches(yaw, wall, distance(sign))) {
      VertexConsumer buffer = buffers.getBuffer(((Tex) batch.texture).renderType);
      Mc.quads(buffer, poseStack, batch, light);
    }
    MarumaSign.drawn(image);
    // For spectators the method returns true, so the original sign text is drawn as well as the
    // image.
    return mc.player != null && mc.player.isSpectator();
  }

  /**
   * Straight-line distance from the camera to the block centre, e.g. sign at (10,64,0) and camera
   * at (10.5,64.5,3.5) gives 3.0.
   */
  private double distance(SignBlockEntity sign) {
    Vec3 camera = mc.gameRenderer.getMainCamera().getPosition();
    double x = sign.getBlockPos().getX() + 0.5 - camera.x;
    double y = sign.getBlockPos().getY() + 0.5 - camera.y;
    double z = sign.getBlockPos().getZ() + 0.5 - camera.z;
    return Math.sqrt(x * x + y * y + z * z);
  }

  // Minecraftのバージョンによって引数の有無が異なるので、両方を宣言する
  @SuppressWarnings("override")
  public boolean shouldRenderOffScreen() {
    return true;
  }

  @Override
  @SuppressWarnings("override")
  public boolean shouldRenderOffScreen(SignBlockEntity sign) {
    return true;
  }

  @SuppressWarnings("override")
  public int getViewDistance() {
    return 512;
  }

  @Override
  public boolean shouldRender(SignBlockEntity sign, Vec3 cameraPosition) {
    SignImage image = MarumaSign.sign(Mc.signText(sign));
    // Squared distances are compared, so no square root is needed: with 64 the limit is 4096, and
    // an offset of (30,0,40) gives 2500, so the sign is drawn.
    double distance = image == null ? 64.0 : image.viewDistance();
    double x = sign.getBlockPos().getX() + 0.5 - cameraPosition.x;
    double y = sign.getBlockPos().getY() + 0.5 - cameraPosition.y;
    double z = sign.getBlockPos().getZ() + 0.5 - cameraPosition.z;
    return x * x + y * y + z * z < distance * distance;
  }
}
