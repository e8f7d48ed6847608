/*
 * Sign renderer that hands each render call to drawImage from SignRendererBase first. It passes
 * the call on to the wrapped class_827 only when drawImage returns true.
 */
package obvino.obvino_sign.adapter;

import net.minecraft.class_2625;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_827;

final class SignRendererWrapper extends SignRendererBase {

    SignRendererWrapper(class_827<class_2625> delegate) {
        super(delegate);
    }

    @Override
    public void method_3569(class_2625 sign, float tickDelta, class_4587 matrices, class_4597 vertices,
                            int light, int overlay) {
        // The regular sign render runs only when drawImage returns true.
        if (drawImage(sign, matrices, vertices, light)) {
            this.delegate.method_3569(sign, tickDelta, matrices, vertices, light, overlay);
        }
    }
}
