/*
 * Hooks item rendering so that sign item stacks whose stored text resolves to an image draw that
 * image. install replaces the item renderer's model shaper with Shaper and the static class_756
 * instance with Renderer, each wrapping and forwarding to the object it replaces. Shaper hands out
 * a class_1090 model for stacks that find resolves, and Renderer draws the image's item batches
 * for such stacks. Both call find, so the stack's tag is read again at each step.
 */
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
import net.minecraft.class_2508;
import net.minecraft.class_310;
import net.minecraft.class_756;
import net.minecraft.class_763;
import net.minecraft.class_806;
import net.minecraft.class_918;

/** draws the image of sign items whose stored text names one, the item
 * model is swapped for a built-in one so the item renderer draws it */
final class SignItems {
    /**
     * Both fields are found once by their types and reused; install sets them together on its
     * first run past the null check.
     */
    private static Field shaperField;
    private static Field rendererField;

    /** swaps the item model shaper and the whole item renderer */
    static void install(class_310 mc) {
        final class_918 irenderer = mc.method_1480();
        // Returns without touching anything while there is no item renderer yet; a later install
        // call completes the swap.
        if (irenderer == null)
            return;
        if (rendererField == null) {
            rendererField = Reflect.fieldOfType(class_756.class,
                class_756.class);
            shaperField = Reflect.fieldOfType(class_918.class,
                class_763.class);
        }
        // rendererField is static, hence the null target; the instanceof checks keep repeated
        // installs from wrapping a wrapper.
        final class_756 ifront =
            (class_756) Reflect.get(rendererField, null);
        if (ifront != null && !(ifront instanceof Renderer))
            Reflect.setStaticFinal(rendererField, new Renderer(ifront));
        final class_763 shaper =
            (class_763) Reflect.get(shaperField, irenderer);
        if (shaper != null && !(shaper instanceof Shaper))
            Reflect.set(shaperField, irenderer, new Shaper(shaper, mc));
    }

    /** the image for a sign item's block entity text, or null */
    static SignImage find(class_1799 stack) {
        final class_1792 item = stack.method_7909();
        // Only a class_1747 whose method_7711 is a class_2508 qualifies; anything else yields null
        // before any tag is read.
        if (!(item instanceof class_1747)
            || !(((class_1747) item).method_7711() instanceof
                class_2508))
            return null;
        final class_2487 tag = SignItemData.blockEntityTag(stack);
        if (tag == null)
            return null;
        final String[] lines = new String[4];
        for (int line = 0; line < 4; line++)
            lines[line] = tag.method_10558("Text" + (line + 1));
        return MarumaSign.itemSign(lines);
    }

    private static final class Shaper extends class_763 {
        private final class_763 delegate;
        /** built-in models cached per original model, by identity */
        private final Map<class_1087, class_1087> builtIn =
            new IdentityHashMap<class_1087, class_1087>();

        Shaper(class_763 delegate, class_310 mc) {
            super(mc.method_1554());
            this.delegate = delegate;
        }

        @Override
        public class_1087 method_3308(class_1799 stack) {
            final class_1087 model = delegate.method_3308(stack);
            if (model == null || find(stack) == null)
                return model;
            // A stack with an image gets a plane built from the delegate model's method_4709 and
            // method_4711, created once and reused for later stacks that share that model.
            class_1087 plane = builtIn.get(model);
            if (plane == null) {
                plane = new class_1090(model.method_4709(),
                    class_806.field_4292, model.method_4711());
                builtIn.put(model, plane);
            }
            return plane;
        }

        /**
         * The remaining overrides forward to the delegate, so state the superclass constructor set
         * up is not consulted by them.
         */
        @Override
        public class_1087 method_3304(class_1792 item) {
            return delegate.method_3304(item);
        }

        @Override
        public class_1092 method_3303() {
            return delegate.method_3303();
        }

        @Override
        public void method_3309(class_1792 item, class_1091 model) {
            delegate.method_3309(item, model);
        }

        @Override
        public void method_3310() {
            delegate.method_3310();
            // The cached planes were built from the delegate's models, so they are dropped once
            // its method_3310 has run and rebuilt on the next lookup.
            builtIn.clear();
        }
    }

    private static final class Renderer extends class_756 {
        private final class_756 delegate;

        Renderer(class_756 delegate) {
            this.delegate = delegate;
        }

        @Override
        public void method_3166(class_1799 stack) {
            final SignImage image = find(stack);
            // Stacks without an image fall through to the wrapped renderer unchanged.
            if (image == null) {
                delegate.method_3166(stack);
                return;
            }
            // Draws the item batches with scale argument 1 through the same GL setup as placed
            // signs, then reports the image as drawn.
            SignRendererBase.drawBatches(image.itemBatches(1));
            MarumaSign.drawn(image);
        }
    }

    private SignItems() {
    }
}
