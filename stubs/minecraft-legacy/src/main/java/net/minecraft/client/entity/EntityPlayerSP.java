// Stand-in of Minecraft's client player (legacy group): the view angles and the inventory.
package net.minecraft.client.entity;

import net.minecraft.entity.player.InventoryPlayer;

public class EntityPlayerSP {
    /** Pitch in degrees. */
    public float field_70125_A;
    /** Yaw in degrees. */
    public float field_70177_z;
    public final InventoryPlayer field_71071_by = new InventoryPlayer();

    /** Whether the player is a spectator. */
    public boolean func_175149_v() {
        // Always false here, unlike Minecraft's game-mode check.
        return false;
    }
}
