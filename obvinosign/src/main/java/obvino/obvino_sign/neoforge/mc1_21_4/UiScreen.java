/*
 * Draws the UI texture returned by prepare, or nothing when prepare returns null. The pose is
 * scaled by 1/guiScale, so at GUI scale 2 a texture 400 pixels wide covers 200 GUI units, which is
 * 400 physical pixels.
 */
package obvino.obvino_sign.neoforge.mc1_21_4;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;

/**
 * 21.4のスクリーン。描画UIを1枚のテクスチャとして物理ピクセル単位で配置する。
 */
final class UiScreen extends UiScreenBase {
  @Override
  public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
    Tex texture = prepare();
    if (texture == null) {
      return;
    }
    // GUIスケールを打ち消して、1単位=物理ピクセルの座標で置く
    float unscale = unscale();
    graphics.pose().pushPose();
    graphics.pose().scale(unscale, unscale, 1.0f);
    graphics.blit(RenderType::guiTextured, texture.id, ui.originX(), ui.originY(), 0, 0,
      ui.pixelWidth(), ui.pixelHeight(), ui.pixelWidth(), ui.pixelHeight());
    graphics.pose().popPose();
  }
}
