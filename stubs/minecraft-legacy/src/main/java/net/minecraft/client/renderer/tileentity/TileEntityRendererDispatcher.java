// Stand-in of Minecraft's tile entity renderer dispatcher (legacy group, Minecraft 1.7.10 to 1.16.5):
// the instance with its renderer map (a plain sign renderer under each version's key: TileEntitySign up
// to 1.12.2, SignTileEntity in 1.14.4, the sign's TileEntityType from 1.15.2) and the render origin.
package net.minecraft.client.renderer.tileentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.tileentity.SignTileEntity;
import net.minecraft.tileentity.TileEntitySign;
import net.minecraft.tileentity.TileEntityType;

public class TileEntityRendererDispatcher {
    public static final TileEntityRendererDispatcher field_147556_a = new TileEntityRendererDispatcher();
    /** The render origin (the camera position). */
    public static double field_147554_b;
    public static double field_147555_c;
    public static double field_147552_d;

    /** Renderers by tile entity class (by tile entity type from 1.15.2). */
    private Map<Object, Object> renderers = new HashMap<>();

    private TileEntityRendererDispatcher() {
        TileEntitySignRenderer sign = new TileEntitySignRenderer();
        sign.func_147497_a(this);
        renderers.put(TileEntitySign.class, sign);
        TileEntityRenderer<SignTileEntity> signTile = new TileEntityRenderer<>();
        signTile.func_147497_a(this);
        renderers.put(SignTileEntity.class, signTile);
        renderers.put(TileEntityType.field_200978_i, new TileEntityRenderer<SignTileEntity>(this));
    }

    /** The renderer now under the key; the host example draws the signs through it. */
    public Object renderer(Object key) {
        return renderers.get(key);
    }
}
