/*
 * Makes sign items whose stored text decodes to an image render as that image. install replaces
 * two fields of the game's class_918, which it locates by type, with the Shaper and Renderer
 * wrappers. Shaper gives such stacks a built-in model, which routes them to Renderer. Renderer
 * draws the image batches and passes every other stack to the original. Both wrappers decide
 * through find, which reads up to eight lines from the stack's block-entity data and asks
 * MarumaSign.itemSign for an image. install can run before the renderer exists and again later.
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
import net.minecraft.class_2499;
import net.minecraft.class_2508;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_756;
import net.minecraft.class_763;
import net.minecraft.class_806;
import net.minecraft.class_811;
import net.minecraft.class_918;

/**
 * Draws sign items carrying an image by wrapping two fields of the item renderer:
 * the built-in item renderer and the model shaper.
 */
final class SignItems {
    private SignItems() {
    }

    /**
     * Both fields are looked up together on the first install that finds a renderer, then shared
     * by all later calls.
     */
    private static Field shaperField;
    private static Field rendererField;

    static void install(class_310 mc) {
        class_918 itemRenderer = mc.method_1480();
        // Without a renderer nothing is looked up yet, so a later call can still install the
        // wrappers.
        if (itemRenderer == null) return;
        if (rendererField == null) {
            rendererField = Reflect.fieldOfType(class_918.class, class_756.class);
            shaperField = Reflect.fieldOfType(class_918.class, class_763.class);
        }
        class_756 renderer = (class_756) Reflect.get(rendererField, itemRenderer);
        // The instanceof check keeps repeated installs from wrapping a wrapper.
        if (renderer != null && !(renderer instanceof Renderer)) {
            Reflect.set(rendererField, itemRenderer, new Renderer(renderer, mc));
        }
        class_763 shape = (class_763) Reflect.get(shaperField, itemRenderer);
        if (shape != null && !(shape instanceof Shaper)) {
            Reflect.set(shaperField, itemRenderer, new Shaper(shape, mc));
        }
    }

    static SignImage find(class_1799 stack) {
        class_1792 item = stack.method_7909();
        // Only block items whose block is a class_2508 qualify. Every other stack, and any stack
        // without block-entity data, yields null.
        if (!(item instanceof class_1747) || !(((class_1747) item).method_7711() instanceof class_2508)) return null;
        class_2487 card = SignItemData.blockEntityTag(stack);
        if (card == null) return null;
        // Slots 0-3 hold the front face and 4-7 the back. The older layout fills only 0-3 and
        // leaves 4-7 null.
        String[] lines = new String[8];
        if (card.method_10545("front_text")) {
            readLines(card.method_10562("front_text"), lines, 0);
            readLines(card.method_10562("back_text"), lines, 4);
        } else { // older data stores the four lines as Text1..Text4
            for (int i = 0; i < 4; i++) lines[i] = card.method_10558("Text" + (i + 1));
        }
        return MarumaSign.itemSign(lines);
    }

    private static void readLines(class_2487 face, String[] into, int offset) {
        // Type 8 is the NBT string tag, so only string entries are read. A face with fewer than
        // four entries leaves its remaining slots null.
        class_2499 messages = face.method_10554("messages", 8);
        for (int i = 0; i < 4 && i < messages.size(); i++) into[offset + i] = messages.method_10608(i);
    }

    /** Draws the sign image for sign items that carry one and hands every other stack to the original renderer. */
    private static final class Renderer extends class_756 {
        private final class_756 delegate;

        Renderer(class_756 delegate, class_310 mc) {
            super(mc.method_31975(), mc.method_31974());
            this.delegate = delegate;
        }

        @Override
        public void method_3166(class_1799 stack, class_811 context, class_4587 poseStack,
                                class_4597 buffers, int light, int overlay) {
            SignImage sign = find(stack);
            if (sign == null) {
                delegate.method_3166(stack, context, poseStack, buffers, light, overlay);
                return;
            }
            // Each batch's texture must be a Tex, whose render type chooses the buffer the quads
            // go into.
            for (SignImage.Batch batch : sign.itemBatches(1.0)) {
                Mc.quads(buffers.getBuffer(((Tex) batch.texture).renderType), poseStack, batch, light);
            }
            // MarumaSign is told only after all batches of the image are drawn.
            MarumaSign.drawn(sign);
        }

        @Override
        public void method_14491(class_3300 resources) {
            delegate.method_14491(resources);
        }
    }

    /**
     * Gives sign items that carry an image a built-in model so the Renderer above draws them.
     * The built-in model is cached per source model and the cache is cleared on reload.
     */
    private static final class Shaper extends class_763 {
        private final class_763 delegate;
        /**
         * The map is keyed by identity, so each distinct source model object gets its own built-in
         * model, even when two of them compare equal.
         */
        private final Map<class_1087, class_1087> builtIn = new IdentityHashMap<>();

        Shaper(class_763 delegate, class_310 mc) {
            super(mc.method_1554());
            this.delegate = delegate;
        }

        @Override
        public class_1087 method_3308(class_1799 stack) {
            class_1087 model = delegate.method_3308(stack);
            // A null model, or a stack without an image, keeps the delegate's answer unchanged.
            if (model == null || find(stack) == null) return model;
            class_1087 flat = builtIn.get(model);
            if (flat == null) {
                // The model is built from three values of the source model plus
                // class_806.field_4292, then reused for later stacks with the same source model.
                flat = new class_1090(model.method_4709(), class_806.field_4292,
                        model.method_4711(), model.method_24304());
                builtIn.put(model, flat);
            }
            return flat;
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
        public void method_3309(class_1792 item, class_1091 model) {
            delegate.method_3309(item, model);
        }

        @Override
        public void method_3310() {
            // The delegate reloads first, and then the cache drops the models built from the old
            // source models.
            delegate.method_3310();
            builtIn.clear();
        }
    }
}
