// Stand-in of Minecraft's item render state (1.21.10 to 26.3 group): layers, each with an optional special model.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.item.ItemDisplayContext;

/**
 * Collects layers and submits only their special models, always with foil off, and the layer count
 * is never reset, whereas Minecraft's state also draws baked quads, passes each layer's foil, and
 * is cleared by the resolver before each update.
 */
public class ItemStackRenderState {
    private int activeLayerCount;
    private LayerRenderState[] layers = {new LayerRenderState()};
    private final List<Object> modelIdentity = new ArrayList<>();
    private boolean animated;

    public LayerRenderState newLayer() {
        if (activeLayerCount == layers.length) {
            layers = Arrays.copyOf(layers, layers.length * 2);
            for (int i = activeLayerCount; i < layers.length; i++) {
                layers[i] = new LayerRenderState();
            }
        }
        return layers[activeLayerCount++];
    }

    public void appendModelIdentityElement(Object element) {
        modelIdentity.add(element);
    }

    public void setAnimated() {
        animated = true;
    }

    /**
     * Submits every layer's special model; a context asks for the form that takes it (1.21.10 and
     * 1.21.11), null for the later one.
     */
    public void submit(ItemDisplayContext context, PoseStack pose, SubmitNodeCollector collector, int light,
            int overlay, int outlineColor) {
        for (int i = 0; i < activeLayerCount; i++) {
            layers[i].submit(context, pose, collector, light, overlay, outlineColor);
        }
    }

    public static class LayerRenderState {
        private SpecialModelRenderer<Object> specialRenderer;
        private Object argument;

        @SuppressWarnings("unchecked")
        public <T> void setupSpecialModel(SpecialModelRenderer<T> renderer, T argument) {
            this.specialRenderer = (SpecialModelRenderer<Object>) renderer;
            this.argument = argument;
        }

        void submit(ItemDisplayContext context, PoseStack pose, SubmitNodeCollector collector, int light, int overlay,
                int outlineColor) {
            if (specialRenderer == null) {
                return;
            }
            if (context != null) {
                specialRenderer.submit(argument, context, pose, collector, light, overlay, false, outlineColor);
            } else {
                specialRenderer.submit(argument, pose, collector, light, overlay, false, outlineColor);
            }
        }
    }
}
