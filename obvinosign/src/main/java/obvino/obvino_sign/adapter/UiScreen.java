package obvino.obvino_sign.adapter;

import net.minecraft.client.gui.GuiGraphicsExtractor;

final class UiScreen extends UiScreenBase {

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Tex tex = prepare();
        if (tex == null) return;
        // Layout is in physical pixels; guiGraphics draws in GUI-scale units,
        // so map back down for exact physical pixels.
        float g = unscale();
        // Push and pop keep the scale from leaking into other GUI drawing.
        graphics.pose().pushMatrix();
        graphics.pose().scale(g, g);
        // The full 0..1 UV range maps the whole texture onto the laid-out physical-pixel
        // rectangle.
        graphics.blit(tex.id, ui.originX(), ui.originY(), ui.originX() + ui.pixelWidth(), ui.originY() + ui.pixelHeight(), 0f, 1f, 0f, 1f);
        graphics.pose().popMatrix();
    }
}
