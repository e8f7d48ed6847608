package obvino.obvino_sign.adapter;

import java.lang.reflect.Field;
import java.util.IdentityHashMap;
import java.util.Map;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.class_1087;
import net.minecraft.class_1090;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2508;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_756;
import net.minecraft.class_763;
import net.minecraft.class_811;
import net.minecraft.class_918;

/**
 * Sign items: the item renderer's model shaper and built-in renderer are
 * wrapped so that a sign item carrying sign data is drawn as its sign image,
 * while every other item goes to the original delegates.
 */
final class SignItems {
    private static Field rendererField;
    private static Field shaperField;

    private SignItems() {}

    /**
     * May run more than once: the instanceof checks stop an already wrapped renderer or shaper
     * from being wrapped again, and a null field is left as it is.
     */
    static void install(class_310 mc) {
        class_918 items = mc.method_1480();
        if (items == null) return;
        // Both fields are looked up on the first call and reused after that.
        if (rendererField == null) {
            // Fields are found by their type rather than by name.
            rendererField = Reflect.fieldOfType(class_918.class, class_756.class);
            shaperField = Reflect.fieldOfType(class_918.class, class_763.class);
        }
        class_756 renderer = (class_756) Reflect.get(rendererField, items);
        if (renderer != null && !(renderer instanceof Renderer)) {
            Reflect.set(rendererField, items, new Renderer(renderer, mc));
        }
        class_763 shaper = (class_763) Reflect.get(shaperField, items);
        if (shaper != null && !(shaper instanceof Shaper)) {
            Reflect.set(shaperField, items, new Shaper(shaper, mc));
        }
    }

    /** The sign image behind this sign item stack, or null for anything else. */
    static SignImage find(class_1799 stack) {
        class_1792 item = stack.method_7909();
        // Only block items whose block is a class_2508 count as sign items.
        if (!(item instanceof class_1747 bi)
                || !(bi.method_7711() instanceof class_2508)) return null;
        class_2487 tag = SignItemData.blockEntityTag(stack);
        if (tag == null) return null;
        // Slots 0 to 3 hold the front lines and 4 to 7 the back lines; any slot without text stays
        // null.
        String[] lines = new String[8];
        if (tag.method_10545("front_text")) {
            readLines(tag.method_10562("front_text"), lines, 0);
            readLines(tag.method_10562("back_text"), lines, 4);
        } else {
            // Older format: one string per front line, no back side.
            for (int i = 0; i < 4; i++) lines[i] = tag.method_10558("Text" + (i + 1));
        }
        return MarumaSign.itemSign(lines);
    }

    private static void readLines(class_2487 side, String[] lines, int offset) {
        // Type 8 is the string tag type. At most four entries are copied per side, and a shorter
        // list leaves the remaining slots null.
        class_2499 list = side.method_10554("messages", 8);
        for (int i = 0; i < 4 && i < list.size(); i++) lines[offset + i] = list.method_10608(i);
    }

    private static final class Shaper extends class_763 {
        private final class_763 delegate;
        // Built-in wrappers of the delegate's models, cached per model.
        private final Map<class_1087, class_1087> builtIn = new IdentityHashMap<>();

        Shaper(class_763 delegate, class_310 mc) {
            super(mc.method_1554());
            this.delegate = delegate;
        }

        // Sign items get a built-in model so the item renderer draws them
        // through the wrapped built-in renderer; other items keep their model.
        @Override
        public class_1087 method_3308(class_1799 stack) {
            class_1087 model = delegate.method_3308(stack);
            // Only sign stacks get a wrapped model; a null model is passed back unchanged.
            if (model == null || find(stack) == null) return model;
            // Keyed by identity, so each delegate model gets one wrapper, which is shared by every
            // stack that maps to it.
            class_1087 builtInModel = builtIn.get(model);
            if (builtInModel == null) {
                builtInModel = new class_1090(model.method_4709(),
                        model.method_4711(), model.method_24304());
                builtIn.put(model, builtInModel);
            }
            return builtInModel;
        }

        @Override
        public class_1087 method_64057(class_2960 id) {
            return delegate.method_64057(id);
        }

        @Override
        public void method_64056() {
            delegate.method_64056();
            builtIn.clear();
        }
    }

    private static final class Renderer extends class_756 {
        private final class_756 delegate;

        Renderer(class_756 delegate, class_310 mc) {
            // Built with stock dependencies; the delegate renders all
            // non-sign items.
            super(mc.method_31975(), mc.method_31974());
            this.delegate = delegate;
        }

        @Override
        public void method_3166(class_1799 stack, class_811 context, class_4587 matrices,
                              class_4597 queue, int light, int overlay) {
            SignImage tex = find(stack);
            // Any stack that is not a sign with data goes to the original renderer unchanged.
            if (tex == null) {
                delegate.method_3166(stack, context, matrices, queue, light, overlay);
                return;
            }
            // Draw the sign image in place of the item model.
            for (SignImage.Batch batch : tex.itemBatches(1.0)) {
                Mc.quads(queue.getBuffer(((Tex) batch.texture).renderType), matrices, batch, light);
            }
            // Called once per stack, after all of its batches are queued.
            MarumaSign.drawn(tex);
        }

        @Override
        public void method_14491(class_3300 manager) {
            delegate.method_14491(manager);
        }
    }
}
