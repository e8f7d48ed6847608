// Stand-in of Minecraft's item render state, from 1.21.4 (1.17.1 to 1.21.8 group): layers, each with an
// optional special model.
package net.minecraft.client.renderer.item;

import java.util.Arrays;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;

import com.mojang.blaze3d.vertex.PoseStack;

public class ItemStackRenderState {

    // Both found by type by the adapters.
    private int activeLayerCount;
    private LayerRenderState[] layers = {new LayerRenderState()};

    public LayerRenderState newLayer() {
        if (activeLayerCount == layers.length) {
            layers = Arrays.copyOf(layers, layers.length * 2);
            for (int i = activeLayerCount; i < layers.length; i++) {
                layers[i] = new LayerRenderState();
            }
        }
        return layers[activeLayerCount++];
    }

    // 1.21.8
    public void appendModelIdentityElement(Object element) {
    }

    /**
     * Does nothing here, unlike Minecraft, which marks the state as animated.
     */
    public void setAnimated() {
    }

    /** Draws every layer's special model in the given context. */
    public void render(ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffers, int light,
                       int overlay) {
        for (int i = 0; i < activeLayerCount; i++) {
            layers[i].render(context, poseStack, buffers, light, overlay);
        }
    }

    public static class LayerRenderState {

        // Found by type by the adapters, 1.21.4.
        private BakedModel model;
        private SpecialModelRenderer<Object> specialRenderer;
        private Object argument;

        // 1.21.4
        public <T> void setupSpecialModel(SpecialModelRenderer<T> renderer, T argument, BakedModel model) {
            setupSpecialModel(renderer, argument);
            this.model = model;
        }

        // 1.21.5 and later
        @SuppressWarnings("unchecked")
        public <T> void setupSpecialModel(SpecialModelRenderer<T> renderer, T argument) {
            this.specialRenderer = (SpecialModelRenderer<Object>) renderer;
            this.argument = argument;
        }

        void render(ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffers, int light,
                    int overlay) {
            if (specialRenderer != null) {
                // Foil is always false here, while Minecraft passes whether the layer has a glint.
                specialRenderer.render(argument, context, poseStack, buffers, light, overlay, false);
            }
        }
    }
}
