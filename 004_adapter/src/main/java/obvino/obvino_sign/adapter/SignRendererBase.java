/*
 * Replaces the dispatcher's renderer for class_2625 with a wrapper that looks each sign's four
 * text lines up in MarumaSign and, when an image is found, draws its batches at the sign's offset.
 * install needs the dispatcher to exist and never nests wrappers. method_3569 picks the image's
 * yaw from the block state, passes the camera distance to image.batches and reports each drawn
 * image back. drawBatches is shared with SignItems, which draws item batches through it.
 */
package obvino.obvino_sign.adapter;

import java.lang.reflect.Field;
import java.util.Map;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.sign.SignImage.Batch;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.class_2350;
import net.minecraft.class_2508;
import net.minecraft.class_2551;
import net.minecraft.class_2625;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_824;
import net.minecraft.class_827;

import org.lwjgl.opengl.GL11;

/** wraps the vanilla sign renderer, signs whose text names an image get
 * the image drawn instead of the vanilla sign */
final class SignRendererBase extends class_827<class_2625> {
    private static Field renderersField;

    /** swaps the sign renderer in the global dispatcher */
    static void install(class_310 mc) {
        // A null dispatcher leaves nothing to wrap yet; install can be called again later.
        final class_824 dispatcher = class_824.field_4346;
        if (dispatcher == null)
            return;
        // The renderer map is located once by its Map type and the field is reused afterwards.
        if (renderersField == null)
            renderersField = Reflect.fieldOfType(class_824.class,
                Map.class);
        @SuppressWarnings("unchecked")
        final Map<Class<?>, class_827<?>> renderers =
            (Map<Class<?>, class_827<?>>) Reflect.get(renderersField,
                dispatcher);
        if (renderers == null)
            return;
        final class_827<?> current = renderers.get(class_2625.class);
        // Skips when no renderer is registered for class_2625 or it is already this wrapper, so
        // repeated installs never wrap twice.
        if (current == null || current instanceof SignRendererBase)
            return;
        final SignRendererBase wrapper;
        @SuppressWarnings("unchecked")
        final class_827<class_2625> inner = (class_827<class_2625>) current;
        wrapper = new SignRendererBase(inner);
        // The dispatcher is passed to the wrapper before the wrapper becomes reachable through the
        // map.
        wrapper.method_3568(dispatcher);
        renderers.put(class_2625.class, wrapper);
    }

    private final class_827<class_2625> delegate;
    /**
     * Captured once, when install builds the wrapper.
     */
    private final class_310 mc = class_310.method_1551();

    private SignRendererBase(class_827<class_2625> delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean method_3563(class_2625 sign) {
        // Answers true for every sign without consulting the delegate.
        return true;
    }

    @Override
    public void method_3569(class_2625 sign, double x, double y, double z,
            float partialTicks, int destroyStage) {
        // The key is the four lines concatenated, so lines "AB", "C", "", "" and "A", "BC", "", ""
        // look up the same image.
        final SignImage image = MarumaSign.sign(Mc.signText(sign));
        // spectators still see the vanilla sign
        if (image == null || mc.field_1724 != null
                && mc.field_1724.method_7325())
            delegate.method_3569(sign, x, y, z, partialTicks,
                destroyStage);
        // A spectator with an image gets both the vanilla sign and the image; with destroyStage 0
        // or more only the delegate draws, never the image.
        if (image == null || destroyStage >= 0)
            return;
        final class_2680 state = sign.method_11010();
        final boolean wall;
        final float yaw;
        // Wall signs take the facing's method_10144 as yaw; standing signs turn the rotation
        // property into degrees at 22.5 per step, so 4 gives 90 and 12 gives 270; any other block
        // draws no image.
        if (state.method_11614() instanceof class_2551) {
            wall = true;
            yaw = ((class_2350) state
                .method_11654(class_2551.field_11726)).method_10144();
        } else if (state.method_11614() instanceof class_2508) {
            wall = false;
            yaw = ((Integer) state.method_11654(class_2508.field_11559))
                * 22.5f;
        } else
            return;
        // The distance is the length of the offset the sign is translated by, so (3, 0, 4) passes
        // 5.
        final Batch[] batches = image.batches(yaw, wall,
            Math.sqrt(x * x + y * y + z * z));
        // Pushed and popped around the draw so the translation does not reach later renderers.
        GL11.glPushMatrix();
        GL11.glTranslated(x, y, z);
        drawBatches(batches);
        GL11.glPopMatrix();
        MarumaSign.drawn(image);
    }

    /** draws batches textured, unlit, depth tested and alpha blended;
     * colored batches go through vertex arrays, the rest in immediate
     * mode with one normal per quad */
    static void drawBatches(Batch[] batches) {
        // Saves the state bits changed below; the glPopAttrib at the end restores them, including
        // the cull face, alpha test and depth mask set inside the loop.
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_LIGHTING_BIT
            | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_ENABLE_BIT
            | GL11.GL_COLOR_BUFFER_BIT);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(true);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1, 1, 1, 1);
        // Enables made for a colored batch persist for later batches in the same call, so an
        // immediate-mode batch after a colored one is also culled and alpha tested, with that
        // batch's depth mask.
        for (final Batch b : batches) {
            // Each batch's texture must be a Tex; its id is bound before the batch is drawn.
            class_310.method_1551().method_1531()
                .method_4618(((Tex) b.texture).id);
            if (b.colors != null) {
                GL11.glEnable(GL11.GL_CULL_FACE);
                GL11.glEnable(GL11.GL_ALPHA_TEST);
                GL11.glAlphaFunc(GL11.GL_GREATER, 0.1f);
                GL11.glDepthMask(!b.blend);
                ModelArrays.draw(b);
                continue;
            }
            final float[] verts = b.vertices;
            GL11.glBegin(GL11.GL_QUADS);
            for (int v = 0; v < b.vertexCount; v++) {
                final int i = v * 5;
                // At each quad's first vertex, when two more vertices follow, the normal is (v1 -
                // v0) x (v2 - v0); a zero length leaves the previous current normal in place.
                if ((v & 3) == 0 && v + 2 < b.vertexCount) {
                    final int i1 = i + 5, i2 = i1 + 5;
                    final float ax = verts[i1] - verts[i];
                    final float ay = verts[i1 + 1] - verts[i + 1];
                    final float az = verts[i1 + 2] - verts[i + 2];
                    final float bx = verts[i2] - verts[i];
                    final float by = verts[i2 + 1] - verts[i + 1];
                    final float bz = verts[i2 + 2] - verts[i + 2];
                    final float nx = ay * bz - az * by;
                    final float ny = az * bx - ax * bz;
                    final float nz = ax * by - ay * bx;
                    final float length =
                        (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                    if (length > 0)
                        GL11.glNormal3f(nx / length, ny / length,
                            nz / length);
                }
                // Vertex layout is x, y, z, u, v; the texture coordinate is set before the vertex
                // it belongs to.
                GL11.glTexCoord2f(verts[i + 3], verts[i + 4]);
                GL11.glVertex3f(verts[i], verts[i + 1], verts[i + 2]);
            }
            GL11.glEnd();
        }
        GL11.glPopAttrib();
    }
}
