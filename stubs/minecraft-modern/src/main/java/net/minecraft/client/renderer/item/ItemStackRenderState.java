// Stand-in of Minecraft's item render state, from 1.21.4 (1.17.1 to 1.21.8 group).
package net.minecraft.client.renderer.item;

import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.BakedModel;

public class ItemStackRenderState {

    // Both found by type by the adapters.
    private int activeLayerCount;
    private LayerRenderState[] layers = new LayerRenderState[0];

    // 1.21.5 and later
    public LayerRenderState newLayer() {
        return new LayerRenderState();
    }

    // 1.21.8
    public void appendModelIdentityElement(Object element) {
    }

    public void setAnimated() {
    }

    public static class LayerRenderState {

        // Found by type by the adapters, 1.21.4.
        private BakedModel model;

        // 1.21.4
        public <T> void setupSpecialModel(SpecialModelRenderer<T> renderer, T argument, BakedModel model) {
        }

        // 1.21.5 and later
        public <T> void setupSpecialModel(SpecialModelRenderer<T> renderer, T argument) {
        }
    }
}
