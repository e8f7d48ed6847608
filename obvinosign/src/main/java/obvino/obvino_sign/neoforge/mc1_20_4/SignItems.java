/*
 * Makes sign items that carry block-entity text draw as their generated image by swapping two
 * fields of ItemRenderer for wrappers. When an item's sign text maps to a MarumaSign image, Shaper
 * returns a built-in model, which routes drawing to Renderer, and Renderer draws the image
 * batches. All other items go straight to the wrapped originals. Adapter calls install on every
 * tick, so it must be cheap and must not stack wrappers.
 */
package obvino.obvino_sign.neoforge.mc1_20_4;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.IdentityHashMap;
import java.util.Map;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.ItemModelShaper;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.BuiltInModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.StandingSignBlock;

/**
 * 看板アイテムの描画。{@link ItemRenderer} の 2 フィールドを差し替える。
 *
 * <ul>
 *   <li>{@link Renderer} - BlockEntityWithoutLevelRenderer
 *   <li>{@link Shaper} - ItemModelShaper
 * </ul>
 *
 * 画像付きの看板アイテムは built-in model に置き換え、{@link Renderer} で画像を描く。
 */
final class SignItems {

  /**
   * Both reflected fields are looked up together on first install and then cached.
   */
  private static Field shaperField;
  private static Field rendererField;

  private SignItems() {}

  /**
   * {@code ItemRenderer} のフィールドを自前のものに差し替える。既に差し替え済みなら何もしない。
   */
  static void install(Minecraft mc) {
    ItemRenderer itemRenderer = mc.getItemRenderer();
    if (itemRenderer == null) return;
    if (rendererField == null) {
      rendererField = Reflect.fieldOfType(ItemRenderer.class, BlockEntityWithoutLevelRenderer.class);
      shaperField = Reflect.fieldOfType(ItemRenderer.class, ItemModelShaper.class);
    }
    BlockEntityWithoutLevelRenderer current =
        (BlockEntityWithoutLevelRenderer) Reflect.get(rendererField, itemRenderer);
    // The instanceof test stops each tick from wrapping a wrapper, and it wraps again if something
    // put back a plain renderer.
    if (current != null && !(current instanceof Renderer)) {
      Reflect.set(rendererField, itemRenderer, new Renderer(current, mc));
    }
    ItemModelShaper shaper = (ItemModelShaper) Reflect.get(shaperField, itemRenderer);
    if (shaper != null && !(shaper instanceof Shaper)) {
      Reflect.set(shaperField, itemRenderer, new Shaper(shaper, mc));
    }
  }

  /**
   * {@code BlockEntityTag} を持つ立て看板アイテムの画像を返す。
   *
   * @return 画像。該当しなければ null
   */
  static SignImage find(ItemStack stack) {
    Item item = stack.getItem();
    if (!(item instanceof BlockItem)) return null;
    // Only items whose block is a StandingSignBlock qualify.
    if (!(((BlockItem) item).getBlock() instanceof StandingSignBlock)) return null;
    CompoundTag tag = SignItemData.blockEntityTag(stack);
    if (tag == null) return null;
    String[] lines = new String[8];
    // The front_text/back_text form fills up to eight lines; the older Text1 to Text4 form fills
    // only the first four, leaving entries 4 to 7 null.
    if (tag.contains("front_text")) {
      readLines(tag.getCompound("front_text"), lines, 0);
      readLines(tag.getCompound("back_text"), lines, 4);
    } else {
      // 旧形式 (Text1〜Text4)
      for (int i = 0; i < 4; ++i) {
        lines[i] = tag.getString("Text" + (i + 1));
      }
    }
    return MarumaSign.itemSign(lines);
  }

  private static void readLines(CompoundTag textTag, String[] target, int offset) {
    ListTag messages = textTag.getList("messages", 8);
    // Reading stops at four lines or at the end of the list, so a short list leaves the remaining
    // entries null.
    for (int i = 0; i < 4 && i < messages.size(); ++i) {
      target[offset + i] = messages.getString(i);
    }
  }

  /** 画像付き看板の model だけ built-in に差し替え、それ以外は delegate に委ねる */
  private static final class Shaper extends ItemModelShaper {

    private final ItemModelShaper delegate;
    /**
     * The cache is keyed by model identity, so each original model gets one built-in replacement
     * that all image-bearing stacks using it share.
     */
    private final Map<BakedModel, BakedModel> builtIn = new IdentityHashMap<>();

    Shaper(ItemModelShaper delegate, Minecraft mc) {
      super(mc.getModelManager());
      this.delegate = delegate;
    }

    @Override
    public BakedModel getItemModel(ItemStack stack) {
      BakedModel model = delegate.getItemModel(stack);
      // A null model, or a stack without an image, is returned unchanged.
      if (model == null || find(stack) == null) return model;
      BakedModel builtin = builtIn.get(model);
      if (builtin == null) {
        // Transforms, particle icon and block-light flag are copied so the item is still posed and
        // lit like the original.
        builtin = new BuiltInModel(model.getTransforms(), ItemOverrides.EMPTY,
            model.getParticleIcon(), model.usesBlockLight());
        builtIn.put(model, builtin);
      }
      return builtin;
    }

    @Override
    public BakedModel getItemModel(Item item) {
      return delegate.getItemModel(item);
    }

    @Override
    public ModelManager getModelManager() {
      return delegate.getModelManager();
    }

    @Override
    public void register(Item item, ModelResourceLocation location) {
      delegate.register(item, location);
    }

    @Override
    public void rebuildCache() {
      // model が作り直されるので差し替え model も破棄する
      delegate.rebuildCache();
      // Cached replacements refer to the old models, so they are dropped when the delegate
      // rebuilds.
      builtIn.clear();
    }
  }

  /** 画像付き看板アイテムを描き、それ以外は delegate に委ねる */
  private static final class Renderer extends BlockEntityWithoutLevelRenderer {

    private final BlockEntityWithoutLevelRenderer delegate;

    Renderer(BlockEntityWithoutLevelRenderer delegate, Minecraft mc) {
      super(mc.getBlockEntityRenderDispatcher(), mc.getEntityModels());
      this.delegate = delegate;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext mode, PoseStack poseStack,
        MultiBufferSource buffers, int light, int overlay) {
      // find runs again here, so the sign lookup happens once in Shaper and once in this draw.
      SignImage image = find(stack);
      if (image == null) {
        delegate.renderByItem(stack, mode, poseStack, buffers, light, overlay);
        return;
      }
      // Each batch is drawn with the render type of its Tex; the item path always passes scale
      // 1.0.
      for (SignImage.Batch batch : image.itemBatches(1.0)) {
        Mc.quads(
            buffers.getBuffer(((Tex) batch.texture).renderType), poseStack, batch, light);
      }
      MarumaSign.drawn(image);
    }

    @Override
    public void onResourceManagerReload(ResourceManager resourceManager) {
      // Reloads are passed on so the wrapped renderer keeps its own resources current.
      delegate.onResourceManagerReload(resourceManager);
    }
  }
}
