package obvino.obvino_sign.adapter;

import java.lang.reflect.Field;
import java.util.IdentityHashMap;
import java.util.Map;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.class_1087;
import net.minecraft.class_1090;
import net.minecraft.class_1091;
import net.minecraft.class_1092;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2508;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_756;
import net.minecraft.class_763;
import net.minecraft.class_806;
import net.minecraft.class_809;
import net.minecraft.class_918;

/**
 * Draws sign items that carry stored text as their sign image. The item
 * renderer's model shaper and built-in item renderer are swapped, by
 * reflection, for wrappers: the shaper hands a sign item a built-in model,
 * so the wrapped renderer gets to draw it.
 */
final class SignItems {

    /** The item renderer's model shaper field. */
    private static Field shaperField;

    /** The item renderer's built-in item renderer field. */
    private static Field rendererField;

    /** Wraps the shaper and built-in renderer of the item renderer, once. */
    static void install(class_310 minecraft) {
        class_918 itemRenderer = minecraft.method_1480();
        // No item renderer yet, so nothing to wrap.
        if (itemRenderer == null) {
            return;
        }
        // Both fields are resolved together, but only rendererField is checked.
        if (rendererField == null) {
            rendererField = Reflect.fieldOfType(
                    class_918.class, class_756.class
            );
            shaperField = Reflect.fieldOfType(
                    class_918.class, class_763.class
            );
        }
        class_756 renderer =
                (class_756) Reflect.get(rendererField, itemRenderer);
        // The instanceof check keeps a repeated install from wrapping a wrapper. A null renderer
        // is left as it is.
        if (renderer != null && !(renderer instanceof Renderer)) {
            Reflect.set(
                    rendererField, itemRenderer,
                    new Renderer(renderer, minecraft)
            );
        }
        class_763 shaper =
                (class_763) Reflect.get(shaperField, itemRenderer);
        // The same guard for the shaper, so install can run more than once.
        if (shaper != null && !(shaper instanceof Shaper)) {
            Reflect.set(
                    shaperField, itemRenderer, new Shaper(shaper, minecraft)
            );
        }
    }

    /**
     * The sign image for a sign item, read from the text in its block
     * entity data (front and back sides, or the older four text lines), or
     * {@code null} for any other item or a sign without that data.
     */
    static SignImage find(class_1799 stack) {
        // Only block items whose block is a class_2508 qualify. Anything else yields null before
        // the tag is read.
        if (!(stack.method_7909() instanceof class_1747 item)
                || !(item.method_7711() instanceof class_2508)) {
            return null;
        }
        class_2487 tag = SignItemData.blockEntityTag(stack);
        if (tag == null) {
            return null;
        }
        // Slots 0 to 3 hold the front lines and 4 to 7 the back lines. Slots never read stay null:
        // the whole back side in the older format, and any line past the end of a short messages
        // list.
        String[] text = new String[8];
        if (tag.method_10545("front_text")) {
            readLines(tag.method_10562("front_text"), text, 0);
            readLines(tag.method_10562("back_text"), text, 4);
        } else {
            for (int line = 0; line < 4; line++) {
                text[line] = tag.method_10558("Text" + (line + 1));
            }
        }
        return MarumaSign.itemSign(text);
    }

    private static void readLines(
            class_2487 side, String[] text, int offset
    ) {
        // 8 is the string tag type.
        class_2499 messages = side.method_10554("messages", 8);
        // Stops at four lines or at the end of the list, whichever comes first.
        for (int line = 0; line < 4 && line < messages.size(); line++) {
            text[offset + line] = messages.method_10608(line);
        }
    }

    /**
     * Relays all model lookups, but gives a sign item with an image a
     * built-in copy of its model, cached per model until the next reload.
     */
    private static final class Shaper extends class_763 {

        private final class_763 delegate;

        private final Map<class_1087, class_1087> builtIn =
                new IdentityHashMap<>();

        Shaper(class_763 delegate, class_310 minecraft) {
            super(minecraft.method_1554());
            this.delegate = delegate;
        }

        @Override
        public class_1087 method_3308(class_1799 stack) {
            class_1087 model = delegate.method_3308(stack);
            // A null model is returned unchanged, as is the model for any stack that find rejects.
            if (model == null || find(stack) == null) {
                return model;
            }
            // The map is keyed by model identity, so each original model gets one built-in copy.
            // The copy is made on first use and reused for every stack that maps to that model.
            return builtIn.computeIfAbsent(model, held -> new class_1090(
                    held.method_4709(), class_806.field_4292, held.method_4711(),
                    held.method_24304()
            ));
        }

        @Override
        public class_1087 method_3304(class_1792 item) {
            return delegate.method_3304(item);
        }

        @Override
        public class_1092 method_3303() {
            return delegate.method_3303();
        }

        @Override
        public void method_3309(class_1792 item, class_1091 itemModel) {
            delegate.method_3309(item, itemModel);
        }

        @Override
        public void method_3310() {
            delegate.method_3310();
            // The cache is cleared after the delegate reloads, so copies of replaced models are no
            // longer handed out.
            builtIn.clear();
        }
    }

    /**
     * Draws an ordinary item through the wrapped renderer, and a sign item
     * with an image as that image.
     */
    private static final class Renderer extends class_756 {

        private final class_756 delegate;

        Renderer(class_756 delegate, class_310 minecraft) {
            super(
                    minecraft.method_31975(), minecraft.method_31974()
            );
            this.delegate = delegate;
        }

        @Override
        public void method_3166(
                class_1799 stack, class_809.class_811 context, class_4587 poses,
                class_4597 buffers, int light, int overlay
        ) {
            SignImage image = find(stack);
            if (image == null) {
                delegate.method_3166(
                        stack, context, poses, buffers, light, overlay
                );
                return;
            }
            // Each batch goes to the buffer for its own texture's render type. batch.texture has
            // to be a Tex, or the cast throws.
            for (SignImage.Batch batch : image.itemBatches(1.0)) {
                Mc.quads(
                        buffers.getBuffer(((Tex) batch.texture).renderType),
                        poses, batch, light
                );
            }
            MarumaSign.drawn(image);
        }

        @Override
        public void method_14491(class_3300 manager) {
            // Reloads are passed to the wrapped renderer, which still draws every ordinary item.
            delegate.method_14491(manager);
        }
    }
}
