// Stand-in of Minecraft's local player (1.21.10 to 26.3 group): its view angles and inventory.
package net.minecraft.client.player;

import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.player.Inventory;

/**
 * Holds a player's view angles and inventory, but isSpectator is always false, whereas Minecraft's
 * checks the player's game mode.
 */
public class LocalPlayer implements ItemOwner {
    private final Inventory inventory = new Inventory();
    private volatile float xRot;
    private volatile float yRot;

    public Inventory getInventory() {
        return inventory;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public boolean isSpectator() {
        return false;
    }
}
