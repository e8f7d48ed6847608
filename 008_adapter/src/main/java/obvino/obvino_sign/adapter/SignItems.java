/*
 * Makes sign items draw a sign image. install finds the item model map inside the model manager by
 * reflection and swaps in a copy where each sign item's model is wrapped in Model. When an item is
 * drawn, Model asks find for an image built from the stack's front and back text. With no image it
 * defers wholly to the wrapped model; otherwise it runs the wrapped model and hands the layers
 * that call added to the shared Renderer with the image. The three reflected fields are cached
 * statically after their first lookup.
 */
package obvino.obvino_sign.adapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.class_10439;
import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_10515;
import net.minecraft.class_1092;
import net.minecraft.class_1309;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2508;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_7923;
import net.minecraft.class_811;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.joml.Vector3f;

/**
 * Draws signs held as items. This swaps each sign item's model for {@link Model}, which hands a
 * {@link SignImage} built from the item's own text to {@link Renderer}.
 */
final class SignItems
{
    private static Field modelsField;
    private static Field layersField;
    private static Field layerCountField;

    private SignItems()
    {
    }

    /** Wrap the loaded sign item models; does nothing once they are wrapped. */
    static void install(class_310 mc)
    {
        // Nothing is installed while field_1687 or the manager is null; a later call can install
        // once both are set.
        if (mc.field_1687 == null)
        {
            return;
        }
        class_1092 manager = mc.method_1554();
        if (manager == null)
        {
            return;
        }

        // Collects the field_54199 component of each registered block item whose block is a
        // class_2508; these values are used below as keys into the model map.
        List<Object> ids = new ArrayList<>();
        for (class_1792 item : class_7923.field_41178)
        {
            if (item instanceof class_1747 blockItem && blockItem.method_7711() instanceof class_2508)
            {
                Object id = new class_1799(item).method_58694(class_9334.field_54199);
                if (id != null)
                {
                    ids.add(id);
                }
            }
        }
        // With no such item there is no key to probe the manager's maps with, so the search below
        // can't run.
        if (ids.isEmpty())
        {
            return;
        }

        // The first declared Map field whose value maps the first id to a class_10439 is taken and
        // cached; if none matches, install returns and the search repeats on the next call.
        if (modelsField == null)
        {
            for (Field field : class_1092.class.getDeclaredFields())
            {
                if (Map.class.isAssignableFrom(field.getType()))
                {
                    field.setAccessible(true);
                    Map<Object, Object> map = (Map) Reflect.get(field, manager);
                    if (map != null && map.get(ids.get(0)) instanceof class_10439)
                    {
                        modelsField = field;
                        break;
                    }
                }
            }
            if (modelsField == null)
            {
                return;
            }
        }

        Map<Object, class_10439> models = (Map<Object, class_10439>) Reflect.get(modelsField, manager);
        if (models == null)
        {
            return;
        }
        // wrapped stays true only if every id that has a model already has a Model, so repeated
        // calls never add a second layer of wrapping; ids missing from the map are ignored.
        boolean wrapped = true;
        for (Object id : ids)
        {
            class_10439 model = models.get(id);
            if (model != null && !(model instanceof Model))
            {
                wrapped = false;
            }
        }
        if (wrapped)
        {
            return;
        }
        // Replace the map with a copy instead of mutating the live one.
        Map<Object, class_10439> replaced = new HashMap<>(models);
        for (Object id : ids)
        {
            class_10439 model = replaced.get(id);
            if (model != null && !(model instanceof Model))
            {
                replaced.put(id, new Model(model));
            }
        }
        Reflect.set(modelsField, manager, replaced);
    }

    /** The image to draw for a sign item, or null. */
    static SignImage find(class_1799 stack)
    {
        // Stacks without field_49611 data have no image. Slots 0–3 hold the front lines and 4–7
        // the back; slots the tag doesn't fill stay null, and MarumaSign.itemSign decides from
        // these eight whether there is an image.
        class_9279 data = stack.method_58694(class_9334.field_49611);
        if (data == null)
        {
            return null;
        }
        class_2487 tag = data.method_57463();
        String[] lines = new String[8];
        readLines(tag.method_68568("front_text"), lines, 0);
        readLines(tag.method_68568("back_text"), lines, 4);
        return MarumaSign.itemSign(lines);
    }

    private static void readLines(class_2487 text, String[] lines, int offset)
    {
        // Copies at most four entries; a string tag gives its value and any other tag its
        // String.valueOf text. A shorter list leaves the remaining slots as they were.
        class_2499 messages = text.method_68569("messages");
        for (int i = 0; i < 4 && i < messages.size(); i++)
        {
            class_2520 message = messages.method_10534(i);
            lines[offset + i] = message instanceof class_2519 ? ((class_2519) message).comp_3831() : String.valueOf(message);
        }
    }

    /** Wraps a sign item's model; serves a textured sign when the item has an image, the original otherwise. */
    private static final class Model implements class_10439
    {
        private final class_10439 delegate;

        Model(class_10439 delegate)
        {
            this.delegate = delegate;
        }

        /**
         * The layer count is read before and after the delegate runs to find the layers it added.
         * The first added layer gets Renderer.INSTANCE with the image and the rest get null, which
         * Renderer skips, so the image is drawn once: before 2, after 4 gives layer 2 the image
         * and layer 3 null. If none were added, the layer from method_65601 gets the image.
         */
        @Override
        public void method_65584(class_10444 state, class_1799 stack, class_10442 resolver, class_811 context, class_638 level, class_1309 entity, int seed)
        {
            SignImage image = SignItems.find(stack);
            if (image == null)
            {
                this.delegate.method_65584(state, stack, resolver, context, level, entity, seed);
                return;
            }
            // Both fields are looked up together, guarded by layersField alone.
            if (SignItems.layersField == null)
            {
                SignItems.layersField = Reflect.fieldOfType(class_10444.class, class_10444.class_10446[].class);
                SignItems.layerCountField = Reflect.fieldOfType(class_10444.class, int.class);
            }

            int before = (int) Reflect.get(SignItems.layerCountField, state);
            this.delegate.method_65584(state, stack, resolver, context, level, entity, seed);
            int after = (int) Reflect.get(SignItems.layerCountField, state);
            class_10444.class_10446[] layers = (class_10444.class_10446[]) Reflect.get(SignItems.layersField, state);
            if (after > before)
            {
                layers[before].method_65617(Renderer.INSTANCE, image);
                for (int i = before + 1; i < after; i++)
                {
                    layers[i].method_65617(Renderer.INSTANCE, null);
                }
            }
            else
            {
                state.method_65601().method_65617(Renderer.INSTANCE, image);
            }
            state.method_70946(image);
            state.method_70947();
        }
    }

    /** Draws a {@link SignImage} at the sign item's own transform root, in item-render coordinates. */
    private static final class Renderer implements class_10515<SignImage>
    {
        static final Renderer INSTANCE = new Renderer();

        @Override
        public void method_65694(SignImage image, class_811 context, class_4587 poseStack, class_4597 buffers, int light, int overlay, boolean foil)
        {
            if (image == null)
            {
                return;
            }
            // Each batch goes into the buffer of its texture's render type, then MarumaSign.drawn
            // is told about the image.
            for (SignImage.Batch batch : image.itemBatches(1.0))
            {
                Mc.quads(buffers.getBuffer(((Tex) batch.texture).renderType), poseStack, batch, light);
            }
            MarumaSign.drawn(image);
        }

        /**
         * Reports two points, the corners of a unit cube at the origin.
         */
        public void method_72175(Set<Vector3f> output)
        {
            output.add(new Vector3f(0, 0, 0));
            output.add(new Vector3f(1, 1, 1));
        }

        @Override
        public SignImage method_65695(class_1799 stack)
        {
            return SignItems.find(stack);
        }
    }
}
