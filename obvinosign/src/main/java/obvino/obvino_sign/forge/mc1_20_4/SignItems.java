/*
 * Makes sign items whose text resolves to an image render as that image. install swaps the item
 * renderer's model shaper and its block-entity-without-level renderer for wrappers, locating both
 * fields by type. For such stacks, Shaper returns a BuiltInModel built from the real model, so
 * drawing goes to the special renderer, where Renderer emits the image's quads. Every other stack
 * passes through unchanged to the originals.
 */
package obvino.obvino_sign.forge.mc1_20_4;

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
 * 看板アイテムに画像を描く。ItemRenderer のモデル解決とアイテム用レンダラを差し替える。
 */
final class SignItems {

  /**
   * Cached on the first install. Both are looked up together, so a non-null rendererField means
   * shaperField was set too.
   */
  private static Field shaperField;
  private static Field rendererField;

  private SignItems() {}

  /**
   * Repeated calls change nothing, because the instanceof checks skip fields that already hold a
   * wrapper; a null item renderer or field value is skipped as well.
   */
  static void install(Minecraft mc) {
    ItemRenderer itemRenderer = mc.m_91291_();
    if (itemRenderer == null) return;
    if (rendererField == null) {
      rendererField = Reflect.fieldOfType(ItemRenderer.class, BlockEntityWithoutLevelRenderer.class);
      shaperField = Reflect.fieldOfType(ItemRenderer.class, ItemModelShaper.class);
    }
    BlockEntityWithoutLevelRenderer renderer = (BlockEntityWithoutLevelRenderer) Reflect.get(rendererField, itemRenderer);
    if (renderer != null && !(renderer instanceof Renderer)) {
      Reflect.set(rendererField, itemRenderer, new Renderer(renderer, mc));
    }
    ItemModelShaper shaper = (ItemModelShaper) Reflect.get(shaperField, itemRenderer);
    if (shaper != null && !(shaper instanceof Shaper)) {
      Reflect.set(shaperField, itemRenderer, new Shaper(shaper, mc));
    }
  }

  /** 立て看板アイテムの文字から画像を引く。画像でなければ null。 */
  static SignImage find(ItemStack stack) {
    // Only items whose block is a StandingSignBlock qualify; other block items and non-block items
    // give null.
    if (!(stack.m_41720_() instanceof BlockItem blockItem) || !(blockItem.m_40614_() instanceof StandingSignBlock)) return null;
    CompoundTag blockTag = SignItemData.blockEntityTag(stack);
    if (blockTag == null) return null;
    // Slots 0 to 3 are the front lines and 4 to 7 the back lines; any slot not filled stays null.
    String[] lines = new String[8];
    // The front_text/back_text layout is read when front_text exists. Otherwise keys Text1 to
    // Text4 fill only the first four slots, and the back slots stay null.
    if (blockTag.m_128441_("front_text")) {
      readLines(blockTag.m_128469_("front_text"), lines, 0);
      readLines(blockTag.m_128469_("back_text"), lines, 4);
    } else {
      for (int i = 0; i < 4; i++) lines[i] = blockTag.m_128461_("Text" + (i + 1));
    }
    return MarumaSign.itemSign(lines);
  }

  private static void readLines(CompoundTag text, String[] lines, int offset) {
    // Element type 8 is the NBT string id. At most four entries are read, even if the list is
    // longer.
    ListTag messages = text.m_128437_("messages", 8);
    for (int i = 0; i < 4 && i < messages.size(); i++) lines[offset + i] = messages.m_128778_(i);
  }

  /** 画像付きの看板アイテムには BuiltInModel を返し、描画を {@link Renderer} に回す。 */
  private static final class Shaper extends ItemModelShaper {
    private final ItemModelShaper delegate;
    /**
     * Keyed by identity, so each distinct original model gets exactly one BuiltInModel; the map is
     * cleared alongside the delegate's m_109403_.
     */
    private final Map<BakedModel, BakedModel> builtIn = new IdentityHashMap<>();

    Shaper(ItemModelShaper delegate, Minecraft mc) {
      // The superclass is built only to satisfy its constructor; the overrides shown all forward
      // to delegate.
      super(mc.m_91304_());
      this.delegate = delegate;
    }

    @Override
    public BakedModel m_109406_(ItemStack stack) {
      BakedModel model = delegate.m_109406_(stack);
      // Null models, and stacks without an image, keep the delegate's model unchanged.
      if (model == null || find(stack) == null) return model;
      BakedModel replaced = builtIn.get(model);
      // Created on the first lookup for a given model and reused after that.
      if (replaced == null) {
        replaced = new BuiltInModel(
            model.m_7442_(), ItemOverrides.f_111734_, model.m_6160_(), model.m_7547_());
        builtIn.put(model, replaced);
      }
      return replaced;
    }

    @Override
    public BakedModel m_109394_(Item item) {
      return delegate.m_109394_(item);
    }

    @Override
    public ModelManager m_109393_() {
      return delegate.m_109393_();
    }

    @Override
    public void m_109396_(Item item, ModelResourceLocation location) {
      delegate.m_109396_(item, location);
    }

    @Override
    public void m_109403_() {
      delegate.m_109403_();
      // Cleared after the delegate call, so replacements keyed by old models are not reused.
      builtIn.clear();
    }
  }

  /** 画像付きの看板アイテムだけ自前で描き、それ以外は元のレンダラへ流す。 */
  private static final class Renderer extends BlockEntityWithoutLevelRenderer {
    private final BlockEntityWithoutLevelRenderer delegate;

    Renderer(BlockEntityWithoutLevelRenderer delegate, Minecraft mc) {
      super(mc.m_167982_(), mc.m_167973_());
      this.delegate = delegate;
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
      // find runs on every render call; a null result sends the stack untouched to the original
      // renderer.
      SignImage image = find(stack);
      if (image == null) {
        delegate.m_108829_(stack, context, poseStack, buffers, light, overlay);
        return;
      }
      // Each batch is drawn into the buffer for its texture's render type, and the core is then
      // told the image was drawn.
      for (SignImage.Batch batch : image.itemBatches(1.0)) {
        Mc.quads(buffers.m_6299_(((Tex) batch.texture).renderType), poseStack, batch, light);
      }
      MarumaSign.drawn(image);
    }

    @Override
    public void m_6213_(ResourceManager resourceManager) {
      // Forwards the resource manager to the wrapped renderer.
      delegate.m_6213_(resourceManager);
    }
  }
}
