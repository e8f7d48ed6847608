/*
 * Makes standing-sign items show the sign's image. install finds the item model map inside
 * ModelManager by reflection and swaps each sign item's model for a Model wrapper. That wrapper
 * reads the item's stored block entity text with find and asks the core for an image. If one
 * exists, it points the render layers at Renderer, which draws the image's item batches; items
 * without an image render through the original model unchanged.
 */
package obvino.obvino_sign.forge.mc1_21_8;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.StandingSignBlock;

import org.joml.Vector3f;

final class SignItems {
  /**
   * Reflective fields found on first use and kept for later calls; the two layer fields are set
   * together.
   */
  private static Field modelsField;
  private static Field layersField;
  private static Field layerCountField;

  private SignItems() {
  }

  static void install(Minecraft mc) {
    if (mc.level == null) {
      return;
    }
    ModelManager manager = mc.getModelManager();
    if (manager == null) {
      return;
    }
    // Collects the item model ids of every item that places a standing sign block; items with no
    // model id are skipped.
    List<Object> ids = new ArrayList<>();
    for (Item item : BuiltInRegistries.ITEM) {
      if (item instanceof BlockItem blockItem && blockItem.getBlock() instanceof StandingSignBlock) {
        Object id = new ItemStack(item).get(DataComponents.ITEM_MODEL);
        if (id != null) {
          ids.add(id);
        }
      }
    }
    if (ids.isEmpty()) {
      return;
    }
    // Locates the item model map by probing for a map that holds a sign's model.
    if (modelsField == null) {
      for (Field field : ModelManager.class.getDeclaredFields()) {
        if (!Map.class.isAssignableFrom(field.getType())) {
          continue;
        }
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<Object, Object> map = (Map<Object, Object>) Reflect.get(field, manager);
        // Only the first id is probed. The first Map field whose value maps that id to an
        // ItemModel is kept; with no match, install returns and tries again on the next call.
        if (map != null && map.get(ids.get(0)) instanceof ItemModel) {
          modelsField = field;
          break;
        }
      }
      if (modelsField == null) {
        return;
      }
    }
    Map<Object, ItemModel> models = (Map<Object, ItemModel>) Reflect.get(modelsField, manager);
    if (models == null) {
      return;
    }
    // A null model counts as wrapped, so the swap happens only when at least one present model is
    // still unwrapped, which makes repeated calls cheap.
    boolean wrapped = true;
    for (Object id : ids) {
      ItemModel model = models.get(id);
      if (model != null && !(model instanceof Model)) {
        wrapped = false;
      }
    }
    if (wrapped) {
      return;
    }
    // The swap is done on a copy that then replaces the field's map, leaving already wrapped
    // entries as they are.
    Map<Object, ItemModel> replaced = new HashMap<>(models);
    for (Object id : ids) {
      ItemModel model = replaced.get(id);
      if (model != null && !(model instanceof Model)) {
        replaced.put(id, new Model(model));
      }
    }
    Reflect.set(modelsField, manager, replaced);
  }

  private static void readLines(CompoundTag text, String[] lines, int offset) {
    ListTag messages = text.getListOrEmpty("messages");
    // Reads at most four entries. Positions past the list's end stay null, and non-string tags are
    // turned into text with String.valueOf.
    for (int i = 0; i < 4 && i < messages.size(); i++) {
      Tag message = messages.get(i);
      lines[offset + i] = message instanceof StringTag stringTag ? stringTag.value() : String.valueOf(message);
    }
  }

  static SignImage find(ItemStack stack) {
    CustomData data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
    if (data == null) {
      // Items with no stored block entity data have no image.
      return null;
    }
    CompoundTag tag = data.getUnsafe();
    // Front lines fill slots 0 to 3 and back lines fill 4 to 7, the same order Mc.signText uses; a
    // missing side leaves its four slots null.
    String[] lines = new String[8];
    readLines(tag.getCompoundOrEmpty("front_text"), lines, 0);
    readLines(tag.getCompoundOrEmpty("back_text"), lines, 4);
    return MarumaSign.itemSign(lines);
  }

  private static final class Renderer implements SpecialModelRenderer<SignImage> {
    static final Renderer INSTANCE = new Renderer();

    @Override
    public void render(
        SignImage image,
        ItemDisplayContext context,
        PoseStack poseStack,
        MultiBufferSource buffers,
        int light,
        int overlay,
        boolean foil) {
      // Extra layers are set up with a null image and draw nothing here.
      if (image == null) {
        return;
      }
      for (SignImage.Batch batch : image.itemBatches(1.0)) {
        VertexConsumer vertices = buffers.getBuffer(((Tex) batch.texture).renderType);
        Mc.quads(vertices, poseStack, batch, light);
      }
      MarumaSign.drawn(image);
    }

    /**
     * Gives the bounds of the drawn content as the corners of a unit cube.
     */
    public void getExtents(Set<Vector3f> output) {
      output.add(new Vector3f(0.0f, 0.0f, 0.0f));
      output.add(new Vector3f(1.0f, 1.0f, 1.0f));
    }

    @Override
    public SignImage extractArgument(ItemStack stack) {
      return find(stack);
    }
  }

  private static final class Model implements ItemModel {
    private final ItemModel delegate;

    Model(ItemModel delegate) {
      this.delegate = delegate;
    }

    @Override
    public void update(
        ItemStackRenderState state,
        ItemStack stack,
        ItemModelResolver resolver,
        ItemDisplayContext context,
        ClientLevel level,
        LivingEntity entity,
        int seed) {
      // Without an image, the wrapped model alone fills the state, so ordinary sign items look
      // unchanged.
      SignImage image = find(stack);
      if (image == null) {
        delegate.update(state, stack, resolver, context, level, entity, seed);
        return;
      }
      if (layersField == null) {
        layersField = Reflect.fieldOfType(
            ItemStackRenderState.class,
            ItemStackRenderState.LayerRenderState[].class);
        layerCountField = Reflect.fieldOfType(ItemStackRenderState.class, int.class);
      }
      // Layers added by the wrapped model are taken over: the first draws the image,
      // the rest are blanked.
      int before = (Integer) Reflect.get(layerCountField, state);
      delegate.update(state, stack, resolver, context, level, entity, seed);
      int after = (Integer) Reflect.get(layerCountField, state);
      ItemStackRenderState.LayerRenderState[] layers =
          (ItemStackRenderState.LayerRenderState[]) Reflect.get(layersField, state);
      // Example: with two layers before and four after, layer 2 draws the image and layer 3 is
      // blanked. If the wrapped model added no layer, a new one is created for the image.
      if (after > before) {
        layers[before].setupSpecialModel(Renderer.INSTANCE, image);
        for (int i = before + 1; i < after; i++) {
          layers[i].setupSpecialModel(Renderer.INSTANCE, null);
        }
      } else {
        state.newLayer().setupSpecialModel(Renderer.INSTANCE, image);
      }
      // Adds the image to the state's model identity and marks the state animated, so the result
      // differs per image and is not treated as static.
      state.appendModelIdentityElement(image);
      state.setAnimated();
    }
  }
}
