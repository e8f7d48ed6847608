/*
 * Draws signs as one large textured board by replacing the sign entry in the tile-entity renderer
 * dispatcher's class-to-renderer map with a wrapper around the existing renderer. For each sign,
 * the wrapper asks MarumaSign for an image built from the sign's text. Without an image the
 * wrapped renderer draws as before; with one, the rotation comes from the block state and the
 * image's batches are drawn at the sign's offset. drawBatches is static and is also used by the
 * item renderer hook, so both paths share one GL setup.
 */
package obvino.obvino_sign.forge.mc1_14_4;

import static org.lwjgl.opengl.GL11.*;

import java.lang.reflect.Field;
import java.util.Map;

import obvino.obvino_sign.core.MarumaSign;
import obvino.obvino_sign.core.sign.SignImage;
import obvino.obvino_sign.core.util.Reflect;

import net.minecraft.block.BlockState;
import net.minecraft.block.StandingSignBlock;
import net.minecraft.block.WallSignBlock;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.tileentity.TileEntityRenderer;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.tileentity.SignTileEntity;
import net.minecraft.util.Direction;

/**
 * 看板を1枚のテクスチャを貼った大きな板として描画するレンダラー (1.14.4 Forge)。
 */
final class SignRendererBase extends TileEntityRenderer<SignTileEntity> {
    private static Field renderersField;

    private final TileEntityRenderer<SignTileEntity> delegate;
    private final Minecraft mc = Minecraft.func_71410_x();

    private SignRendererBase(TileEntityRenderer<SignTileEntity> delegate) {
        this.delegate = delegate;
    }

    static void install(Minecraft mc) {
        TileEntityRendererDispatcher dispatcher = TileEntityRendererDispatcher.field_147556_a;
        // Returns when the dispatcher or its map is not available yet, so install can be called
        // again later.
        if (dispatcher == null) return;

        if (renderersField == null) {
            renderersField = Reflect.fieldOfType(TileEntityRendererDispatcher.class, Map.class);
        }
        Map<Class<?>, TileEntityRenderer<?>> renderers = (Map) Reflect.get(renderersField, dispatcher);
        if (renderers == null) return;

        TileEntityRenderer<?> current = renderers.get(SignTileEntity.class);
        // Skips when no sign renderer is registered, and when the wrapper is already installed,
        // which keeps install idempotent.
        if (current == null || current instanceof SignRendererBase) return;
        SignRendererBase wrapper = new SignRendererBase((TileEntityRenderer<SignTileEntity>) current);
        // The wrapper receives the dispatcher before it is put in the map, so it is ready before
        // any sign can reach it.
        wrapper.func_147497_a(dispatcher);
        renderers.put(SignTileEntity.class, wrapper);
    }

    @Override
    public void func_199341_a(SignTileEntity sign, double x, double y, double z, float partialTicks, int destroyStage) {
        SignImage image = MarumaSign.sign(Mc.signText(sign));
        boolean spectator = mc.field_71439_g_3 != null && mc.field_71439_g_3.func_175149_v();
        // In the spectator state the wrapped renderer draws even when an image exists, so both the
        // normal sign and the board appear.
        if (image == null || spectator) delegate.func_199341_a(sign, x, y, z, partialTicks, destroyStage);
        // A non-negative destroyStage never gets the board, only whatever the delegate drew.
        if (image == null || destroyStage >= 0) return;

        BlockState state = sign.func_195044_w();
        boolean wall;
        float rotation;
        if (state.func_177230_c() instanceof WallSignBlock) {
            wall = true;
            // Wall signs take their angle from the facing Direction.
            rotation = ((Direction) state.func_177229_b(WallSignBlock.field_176412_a)).func_185119_l();
        } else if (state.func_177230_c() instanceof StandingSignBlock) {
            wall = false;
            // Standing signs store a 0–15 step, so step 4 gives 4 × 22.5 = 90 degrees, and 16
            // steps cover a full turn.
            rotation = (Integer) state.func_177229_b(StandingSignBlock.field_176413_a) * 22.5f;
        } else {
            return;
        }

        // x, y, z are the sign's offset from the camera, so their length is the viewing distance;
        // for example, (3, 4, 0) gives 5.
        SignImage.Batch[] batches = image.batches(rotation, wall, Math.sqrt(x * x + y * y + z * z));
        glPushMatrix();
        glTranslated(x, y, z);
        drawBatches(batches);
        glPopMatrix();
        MarumaSign.drawn(image);
    }

    /**
     * SignImageが作ったバッチ群を描画する。
     * 色付きのバッチはModelArraysで、それ以外は四角形を即時モードで描く。
     */
    static void drawBatches(SignImage.Batch[] batches) {
        // Every state change below is undone by the matching glPopAttrib, so callers get their
        // color, enable, depth, lighting and current state back.
        glPushAttrib(GL_COLOR_BUFFER_BIT | GL_ENABLE_BIT | GL_DEPTH_BUFFER_BIT | GL_LIGHTING_BIT | GL_CURRENT_BIT);
        glDisable(GL_LIGHTING);
        glEnable(GL_TEXTURE_2D);
        glEnable(GL_DEPTH_TEST);
        glDepthMask(true);
        glEnable(GL_BLEND);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        glColor4f(1, 1, 1, 1);
        for (SignImage.Batch batch : batches) {
            // Each batch's texture must be a Tex; its id selects the registered dynamic texture.
            Minecraft.func_71410_x().func_110434_K().func_110577_a(((Tex) batch.texture).id);
            if (batch.colors != null) {
                glEnable(GL_CULL_FACE);
                glEnable(GL_ALPHA_TEST);
                glAlphaFunc(GL_GREATER, 0.1f);
                // Blended batches do not write depth, so surfaces behind them stay visible; opaque
                // batches do write depth.
                glDepthMask(!batch.blend);
                ModelArrays.draw(batch);
            } else {
                float[] verts = batch.vertices;
                glBegin(GL_QUADS);
                for (int i = 0; i < batch.vertexCount; i++) {
                    // Each vertex takes 5 floats: x, y, z, then u, v. So vertex i starts at i × 5,
                    // and vertex 2 starts at index 10.
                    int j = i * 5;
                    // One normal is set per group of four vertices: the cross product of (v1 − v0)
                    // and (v2 − v0). A zero-length result, from collinear points, leaves the
                    // previous normal in effect.
                    if ((i & 3) == 0 && i + 2 < batch.vertexCount) {
                        // 四角の頂点3つから法線を出す
                        int b = j + 5;
                        int c = b + 5;
                        float ux = verts[b] - verts[j], uy = verts[b + 1] - verts[j + 1], uz = verts[b + 2] - verts[j + 2];
                        float vx = verts[c] - verts[j], vy = verts[c + 1] - verts[j + 1], vz = verts[c + 2] - verts[j + 2];
                        float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
                        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                        if (len > 0) glNormal3f(nx / len, ny / len, nz / len);
                    }
                    glTexCoord2f(verts[j + 3], verts[j + 4]);
                    glVertex3f(verts[j], verts[j + 1], verts[j + 2]);
                }
                glEnd();
            }
        }
        glPopAttrib();
    }

    @Override
    public boolean func_188185_a(SignTileEntity sign) {
        return true; // 描画範囲の制限を受けないようにする
    }
}
