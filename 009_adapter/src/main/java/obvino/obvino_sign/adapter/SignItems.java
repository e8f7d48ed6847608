/*
 * Wraps the item models of every registered item whose block is a class_2508 so that such stacks
 * can be drawn as a SignImage. install finds a Map field on class_1092 by probing, not by name,
 * and swaps in a copy whose matching entries are wrapped in Model. When a Model fills a
 * class_10444 state, find reads up to eight text lines from the stack and asks MarumaSign.itemSign
 * for an image. If there is one, Renderer is attached to the layers the wrapped model added, and
 * at draw time it submits the image's batches. Reflected fields are cached in static fields after
 * the first lookup.
 */
package obvino.obvino_sign.adapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.class_10439;
import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_10515;
import net.minecraft.class_1092;
import net.minecraft.class_11566;
import net.minecraft.class_11580;
import net.minecraft.class_11659;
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
import net.minecraft.class_638;
import net.minecraft.class_7923;
import net.minecraft.class_811;
import net.minecraft.class_9334;

import org.joml.Vector3f;
import org.joml.Vector3fc;

final class SignItems {

    /**
     * Set only after a successful probe in install and reused on later calls.
     */
    private static Field modelsField;
    /**
     * Filled lazily on the first render that has an image, together with layerCountField.
     */
    private static Field layersField;
    private static Field layerCountField;

    private SignItems() {}

    /**
     * Returns without change when mc.field_1687 or the manager is null, when no sign item has an
     * id, when no matching map field is found, or when every present entry is already a Model. A
     * repeat call after a successful run therefore stops at the wrapped check.
     */
    static void install(class_310 mc) {
        if (mc.field_1687 == null) {
            return;
        }
        class_1092 manager = mc.method_1554();
        if (manager == null) {
            return;
        }
        List<Object> ids = new ArrayList<>();
        for (class_1792 item : class_7923.field_41178) {
            if (item instanceof class_1747 blockItem
                    && blockItem.method_7711() instanceof class_2508) {
                // The id comes from a fresh one-item stack's class_9334.field_54199 component;
                // items where it is null are skipped.
                Object id = new class_1799(item).method_58694(class_9334.field_54199);
                if (id != null) {
                    ids.add(id);
                }
            }
        }
        if (ids.isEmpty()) {
            return;
        }

        // Locate the model map by finding a Map field that holds a model for a sign item id
        if (modelsField == null) {
            // Only the first collected id is tested, and the first Map field whose value for it is
            // a class_10439 is chosen.
            for (Field f : class_1092.class.getDeclaredFields()) {
                if (Map.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    Map<Object, Object> map = (Map<Object, Object>) Reflect.get(f, manager);
                    if (map != null && map.get(ids.getFirst()) instanceof class_10439) {
                        modelsField = f;
                        break;
                    }
                }
            }
            if (modelsField == null) {
                return;
            }
        }

        Map<Object, class_10439> models = (Map<Object, class_10439>) Reflect.get(modelsField, manager);
        if (models == null) {
            return;
        }

        // This stays true when each id's entry is either absent or already a Model. One unwrapped
        // entry is enough to rebuild the map.
        boolean wrapped = true;
        for (Object id : ids) {
            class_10439 model = models.get(id);
            if (model != null && !(model instanceof Model)) {
                wrapped = false;
            }
        }
        if (wrapped) {
            return;
        }

        // The existing map is left unchanged; a copy gets the wrapped entries, and then the field
        // is pointed at the copy.
        Map<Object, class_10439> replaced = new HashMap<>(models);
        for (Object id : ids) {
            class_10439 model = replaced.get(id);
            if (model != null && !(model instanceof Model)) {
                replaced.put(id, new Model(model));
            }
        }
        Reflect.set(modelsField, manager, replaced);
    }

    /**
     * Returns null when the stack has no class_9334.field_49611 component. Otherwise slots 0–3
     * take front_text messages and slots 4–7 take back_text, and slots without a message stay
     * null. Whether an image results is up to MarumaSign.itemSign.
     */
    static SignImage find(class_1799 stack) {
        class_11580<?> data = (class_11580<?>) stack.method_58694(class_9334.field_49611);
        if (data == null) {
            return null;
        }
        class_2487 tag = data.method_72539();
        String[] lines = new String[8];
        readLines(tag.method_68568("front_text"), lines, 0);
        readLines(tag.method_68568("back_text"), lines, 4);
        return MarumaSign.itemSign(lines);
    }

    /**
     * Copies at most four entries. For example, a list of two messages fills only offset and
     * offset+1. Entries that are not class_2519 are stored in their String.valueOf form.
     */
    private static void readLines(class_2487 text, String[] lines, int offset) {
        class_2499 messages = text.method_68569("messages");
        for (int i = 0; i < 4 && i < messages.size(); i++) {
            class_2520 message = messages.method_10534(i);
            lines[offset + i] = message instanceof class_2519 m ? m.comp_3831() : String.valueOf(message);
        }
    }

    private static final class Model implements class_10439 {

        private final class_10439 delegate;

        Model(class_10439 delegate) {
            this.delegate = delegate;
        }

        /**
         * The layer count is read before and after the delegate runs, so only the layers the
         * delegate just added get this renderer; earlier layers keep theirs.
         */
        @Override
        public void method_65584(class_10444 state, class_1799 stack, class_10442 resolver, class_811 context, class_638 level, class_11566 owner, int seed) {
            SignImage image = find(stack);
            if (image == null) {
                delegate.method_65584(state, stack, resolver, context, level, owner, seed);
                return;
            }
            if (layersField == null) {
                layersField = Reflect.fieldOfType(class_10444.class, class_10444.class_10446[].class);
                layerCountField = Reflect.fieldOfType(class_10444.class, int.class);
            }
            int before = (int) Reflect.get(layerCountField, state);
            delegate.method_65584(state, stack, resolver, context, level, owner, seed);
            int after = (int) Reflect.get(layerCountField, state);
            class_10444.class_10446[] layers = (class_10444.class_10446[]) Reflect.get(layersField, state);
            // The first layer added by the delegate renders the sign; any further ones render nothing
            if (after > before) {
                layers[before].method_65617(Renderer.INSTANCE, image);
                for (int i = before + 1; i < after; i++) {
                    layers[i].method_65617(Renderer.INSTANCE, null);
                }
            } else {
                // If the delegate added no layers, the image goes to the layer returned by
                // state.method_65601 instead.
                state.method_65601().method_65617(Renderer.INSTANCE, image);
            }
            state.method_70946(image);
            state.method_70947();
        }
    }

    private static final class Renderer implements class_10515<SignImage> {

        static final Renderer INSTANCE = new Renderer();

        /**
         * The extra layers carry a null image and draw nothing. Otherwise the image's
         * itemBatches(1.0) are submitted with the given light, and MarumaSign.drawn is told of the
         * image.
         */
        public void submit(SignImage image, class_4587 poseStack, class_11659 collector, int light, int overlay, boolean foil, int outlineColor) {
            if (image == null) {
                return;
            }
            SignRendererBase.submitBatches(image.itemBatches(1.0), poseStack, collector, light);
            MarumaSign.drawn(image);
        }

        @Override
        public void method_65694(SignImage image, class_811 context, class_4587 poseStack, class_11659 collector,
                                 int light, int overlay, boolean foil, int outlineColor) {
            this.submit(image, poseStack, collector, light, overlay, foil, outlineColor);
        }

        /**
         * Reports the two corners (0,0,0) and (1,1,1) as the extent, the same as getExtents.
         */
        public void method_72175(Consumer<Vector3fc> output) {
            output.accept(new Vector3f(0, 0, 0));
            output.accept(new Vector3f(1, 1, 1));
        }

        public void getExtents(Set<Vector3f> output) {
            output.add(new Vector3f(0, 0, 0));
            output.add(new Vector3f(1, 1, 1));
        }

        /**
         * Delegates to find, so the result is null for stacks without a sign image.
         */
        @Override
        public SignImage method_65695(class_1799 stack) {
            return SignItems.find(stack);
        }
    }
}
