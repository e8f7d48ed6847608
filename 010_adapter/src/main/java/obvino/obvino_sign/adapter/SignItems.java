/*
 * Makes sign items render a sign image. install swaps each sign item's entry in the model
 * manager's map for a Model wrapper. When the wrapper fills an item's layers, it lets the wrapped
 * model add them first, then points those layers at the shared Renderer. The image comes from
 * find, which reads the item's stored front and back lines. Reflected fields are located on first
 * use and kept in static fields for later calls.
 */
package obvino.obvino_sign.adapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.class_10439;
import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_10515;
import net.minecraft.class_1087;
import net.minecraft.class_1092;
import net.minecraft.class_1309;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2508;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_7923;
import net.minecraft.class_811;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * Wraps sign item models so that sign items carrying an image render it.
 */
final class SignItems {

    /**
     * Cached map field of class_1092. It stays null until a field holding sign model entries is
     * found, so install repeats the search on each call until then.
     */
    private static Field modelsField;

    private SignItems() {
    }

    /**
     * Wraps every sign item's model in the model manager's map, locating the map
     * field by reflection. Does nothing without a world or model manager, or when
     * every sign model is already wrapped.
     */
    static void install(class_310 client) {
        if (client.field_1687 == null) {
            return;
        }
        var models = client.method_1554();
        if (models == null) {
            return;
        }
        // Model ids of all sign items.
        List<Object> ids = new ArrayList<>();
        // Only class_1747 items whose method_7711 result is a class_2508 count. The id comes from
        // a fresh stack's field_54199 component, and items without one are skipped.
        for (class_1792 signItem : class_7923.field_41178) {
            if (signItem instanceof class_1747 placed
                    && placed.method_7711() instanceof class_2508) {
                Object id = new class_1799(signItem).method_57824(class_9334.field_54199);
                if (id != null) {
                    ids.add(id);
                }
            }
        }
        if (ids.isEmpty()) {
            return;
        }
        if (modelsField == null) {
            // The map field is recognised by its content, not its name: the first Map field whose
            // value maps the first sign id to a class_10439 is taken. If none matches, install
            // returns and the search runs again on the next call.
            for (Field field : class_1092.class.getDeclaredFields()) {
                if (!Map.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                field.setAccessible(true);
                var map = (Map<?, ?>) Reflect.get(field, models);
                if (map != null && map.get(ids.get(0)) instanceof class_10439) {
                    modelsField = field;
                    break;
                }
            }
            if (modelsField == null) {
                return;
            }
        }
        var map = (Map<Object, class_10439>) Reflect.get(modelsField, models);
        if (map == null) {
            return;
        }
        // Nothing to do when every sign model is already wrapped.
        boolean wrapped = true;
        // Ids missing from the map, or already mapped to a Model, leave wrapped true, so one
        // unwrapped entry is enough to rebuild the map.
        for (var id : ids) {
            var model = map.get(id);
            if (model != null && !(model instanceof Model)) {
                wrapped = false;
            }
        }
        if (wrapped) {
            return;
        }
        // The whole map is replaced rather than changed in place.
        var replaced = new HashMap<Object, class_10439>(map);
        for (var id : ids) {
            var model = replaced.get(id);
            if (model != null && !(model instanceof Model)) {
                replaced.put(id, new Model(model));
            }
        }
        Reflect.set(modelsField, models, replaced);
    }

    /** The sign image of a sign item's block entity data, or null without such data. */
    static SignImage find(class_1799 item) {
        class_9279 data = item.method_57824(class_9334.field_49611);
        if (data == null) {
            return null;
        }
        var tag = data.method_57463();
        // Front lines fill slots 0 to 3 and back lines fill slots 4 to 7; lines absent from the
        // tag stay null.
        var text = new String[8];
        readLines(tag.method_10562("front_text"), text, 0);
        readLines(tag.method_10562("back_text"), text, 4);
        return MarumaSign.itemSign(text);
    }

    private static void readLines(class_2487 tag, String[] out, int offset) {
        class_2499 messages = tag.method_10554("messages", 8);
        // At most four lines are read per side, and fewer when the list is shorter.
        for (int line = 0; line < 4 && line < messages.size(); line++) {
            out[offset + line] = messages.method_10608(line);
        }
    }

    /**
     * Delegates to the wrapped model and, for items carrying a sign image, points
     * the layers it added at the image renderer.
     */
    private static final class Model implements class_10439 {

        private final class_10439 delegate;

        Model(class_10439 delegate) {
            this.delegate = delegate;
        }

        @Override
        public void method_65584(class_10444 layers, class_1799 item, class_10442 resolver,
                                 class_811 mode, class_638 world, class_1309 holder, int seed) {
            var image = find(item);
            if (image == null) {
                this.delegate.method_65584(layers, item, resolver, mode, world, holder, seed);
                return;
            }
            // The layer array and count fields are found by type the first time an item with an
            // image is seen. They are shared by every Model instance.
            if (layersField == null) {
                layersField = Reflect.fieldOfType(class_10444.class, class_10444.class_10446[].class);
                layerCountField = Reflect.fieldOfType(class_10444.class, int.class);
            }
            // Counting before and after the delegate call marks which layers the delegate added.
            // With before 2 and after 4, layer 2 gets the image and layer 3 gets null, and both
            // keep layer 2's baked model.
            int before = (int) Reflect.get(layerCountField, layers);
            this.delegate.method_65584(layers, item, resolver, mode, world, holder, seed);
            int after = (int) Reflect.get(layerCountField, layers);
            // If the delegate adds no layers, nothing is redirected.
            if (after > before) {
                var state = ((class_10444.class_10446[]) Reflect.get(layersField, layers))[before];
                if (layerModelField == null) {
                    layerModelField = Reflect.fieldOfType(class_10444.class_10446.class, class_1087.class);
                }
                // The first added layer draws the image; the rest carry none.
                var baked = (class_1087) Reflect.get(layerModelField, state);
                state.method_65617(Renderer.INSTANCE, image, baked);
                for (int i = before + 1; i < after; i++) {
                    ((class_10444.class_10446[]) Reflect.get(layersField, layers))[i]
                            .method_65617(Renderer.INSTANCE, null, baked);
                }
            }
        }

        private static Field layersField;
        private static Field layerCountField;
        private static Field layerModelField;
    }

    private static final class Renderer implements class_10515<SignImage> {

        static final Renderer INSTANCE = new Renderer();

        @Override
        public void method_65694(SignImage image, class_811 mode, class_4587 matrices,
                                 class_4597 vertices, int light, int overlay, boolean foil) {
            // Layers after the first carry no image.
            if (image == null) {
                return;
            }
            // Each batch's texture must be a Tex, and its cached render type selects the buffer.
            // After all batches are drawn, MarumaSign.drawn is told about the image.
            for (var batch : image.itemBatches(1.0)) {
                Mc.quads(vertices.getBuffer(((Tex) batch.texture).renderType), matrices, batch, light);
            }
            MarumaSign.drawn(image);
        }

        @Override
        public SignImage method_65695(class_1799 item) {
            // Returns the same image find reads for the item, or null.
            return find(item);
        }
    }
}
