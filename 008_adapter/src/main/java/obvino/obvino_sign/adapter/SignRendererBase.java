/*
 * Wraps the sign block-entity renderer so signs whose text MarumaSign turns into an image are
 * drawn as that image. install swaps the dispatcher's renderer map for a copy holding a
 * SignRendererWrapper around the current sign renderer. drawImage works out the sign's yaw and
 * whether it hangs on a wall, draws the image's batches and tells the caller whether the vanilla
 * sign should still be drawn. method_33892 sets each sign's visible range from its image.
 */
package obvino.obvino_sign.adapter;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2508;
import net.minecraft.class_2551;
import net.minecraft.class_2591;
import net.minecraft.class_2625;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_824;
import net.minecraft.class_827;

/**
 * Base for the wrapper around the vanilla sign renderer: draws a sign's image and widens the
 * distance at which signs are rendered.
 */
abstract class SignRendererBase implements class_827<class_2625>
{
    private static Field renderersField;

    protected final class_827<class_2625> delegate;
    private final class_310 mc = class_310.method_1551();

    protected SignRendererBase(class_827<class_2625> delegate)
    {
        this.delegate = delegate;
    }

    /** Replace the sign renderer in the dispatcher if it isn't wrapped already. */
    @SuppressWarnings("unchecked")
    static void install(class_310 mc)
    {
        class_824 dispatcher = mc.method_31975();
        if (dispatcher == null)
        {
            return;
        }
        if (renderersField == null)
        {
            // The first Map-typed field of the dispatcher is taken as the renderer map and cached.
            renderersField = Reflect.fieldOfType(class_824.class, Map.class);
        }
        Map<class_2591<?>, class_827<?>> renderers = (Map<class_2591<?>, class_827<?>>) Reflect.get(renderersField, dispatcher);
        if (renderers == null)
        {
            return;
        }
        class_827<?> current = renderers.get(Mc.SIGN);
        // A current SignRendererBase means install already ran, so repeat calls keep a single
        // wrapper.
        if (current == null || current instanceof SignRendererBase)
        {
            return;
        }
        // Replace the map with a copy instead of mutating the live one.
        Map<class_2591<?>, class_827<?>> replaced = new HashMap<>(renderers);
        replaced.put(Mc.SIGN, new SignRendererWrapper((class_827<class_2625>) current));
        Reflect.set(renderersField, dispatcher, replaced);
    }

    /** Draw the image over this sign. Returns whether the original sign should still be drawn. */
    protected final boolean drawImage(class_2625 sign, class_4587 poseStack, class_4597 buffers, int light)
    {
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        if (image == null)
        {
            return true;
        }

        class_2680 blockState = sign.method_11010();
        boolean wall;
        // Wall signs take yaw from their facing; standing signs store a rotation step of 22.5
        // degrees, so rotation 4 gives yaw 90. Any other block keeps the vanilla sign only.
        float yaw;
        if (blockState.method_26204() instanceof class_2551)
        {
            wall = true;
            yaw = blockState.method_11654(class_2551.field_11726).method_10144();
        }
        else if (blockState.method_26204() instanceof class_2508)
        {
            wall = false;
            yaw = ((int) blockState.method_11654(class_2508.field_11559)) * 22.5f;
        }
        else
        {
            return true;
        }

        for (SignImage.Batch batch : image.batches(yaw, wall, distance(sign)))
        {
            Mc.quads(buffers.getBuffer(((Tex) batch.texture).renderType), poseStack, batch, light);
        }
        MarumaSign.drawn(image);

        // Spectators still get the original sign.
        return this.mc.field_1724 != null && this.mc.field_1724.method_7325();
    }

    private double distance(class_2625 sign)
    {
        class_243 camera = this.mc.field_1773.method_19418().method_19326();
        // Adding 0.5 on each axis measures to the block's centre rather than its corner.
        double x = sign.method_11016().method_10263() + 0.5 - camera.field_1352;
        double y = sign.method_11016().method_10264() + 0.5 - camera.field_1351;
        double z = sign.method_11016().method_10260() + 0.5 - camera.field_1350;
        return Math.sqrt(x * x + y * y + z * z);
    }

    public boolean method_3563()
    {
        return true;
    }

    public boolean shouldRenderOffScreen(class_2625 sign)
    {
        return true;
    }

    public int method_33893()
    {
        return 512;
    }

    @Override
    public boolean method_33892(class_2625 sign, class_243 cameraPosition)
    {
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        // Signs without an image keep a range of 64; others use viewDistance. Squares are compared
        // to skip the root: at range 64, a sign 50 away passes as 2500 < 4096.
        double distance = image == null ? 64 : image.viewDistance();
        double x = sign.method_11016().method_10263() + 0.5 - cameraPosition.field_1352;
        double y = sign.method_11016().method_10264() + 0.5 - cameraPosition.field_1351;
        double z = sign.method_11016().method_10260() + 0.5 - cameraPosition.field_1350;
        return x * x + y * y + z * z < distance * distance;
    }
}
