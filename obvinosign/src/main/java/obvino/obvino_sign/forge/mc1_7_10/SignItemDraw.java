package obvino.obvino_sign.forge.mc1_7_10;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;

import org.lwjgl.opengl.GL11;

/**
 * Draws the item form of a sign image in the GUI, in the hand and as a
 * dropped entity, each as the unit-size model in {@code [0,1]^3}.
 */
final class SignItemDraw {

    private SignItemDraw() {
    }

    static void drawInGui(SignImage image, float x, float y, float zLevel) {
        GL11.glPushMatrix();
        // POLYGON_BIT saves the front-face winding changed below.
        GL11.glPushAttrib(GL11.GL_POLYGON_BIT);
        // Offsetting by 8 puts the centre of the 16-pixel slot at the origin.
        GL11.glTranslatef(x + 8, y + 8, zLevel);
        // GUI is Y-down, so the Y flip needs clockwise front faces
        GL11.glScalef(16, -16, 16);
        GL11.glFrontFace(GL11.GL_CW);
        // Centres the [0,1] model, so after scaling it spans x to x + 16.
        GL11.glTranslatef(-0.5f, -0.5f, -0.5f);
        SignDraw.drawBatches(image.itemBatches(1.0));
        GL11.glPopAttrib();
        GL11.glPopMatrix();
        MarumaSign.drawn(image);
    }

    static void drawEquipped(SignImage image) {
        GL11.glPushMatrix();
        GL11.glTranslatef(0f, 0f, -0.5f);
        SignDraw.drawBatches(image.itemBatches(1.0));
        GL11.glPopMatrix();
        MarumaSign.drawn(image);
    }

    static void drawEntity(SignImage image) {
        GL11.glPushMatrix();
        // Centres the unit model so the caller's rotation turns it about its middle.
        GL11.glTranslatef(-0.5f, -0.5f, -0.5f);
        SignDraw.drawBatches(image.itemBatches(1.0));
        GL11.glPopMatrix();
        MarumaSign.drawn(image);
    }
}
