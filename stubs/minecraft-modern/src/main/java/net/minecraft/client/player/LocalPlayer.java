// Stand-in of Minecraft's client player (1.17.1 to 1.21.8 group): SRG and Mojang members side by side.
package net.minecraft.client.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;

public class LocalPlayer extends LivingEntity {

    private final Inventory inventory = new Inventory();
    private float xRot;
    private float yRot;

    public Inventory getInventory() {
        return inventory;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public float m_146909_() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    public float m_146908_() {
        return yRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public boolean isSpectator() {
        // Always false in this stub, unlike Minecraft, which reports whether the player is in
        // spectator mode.
        return false;
    }

    public boolean m_5833_() {
        return false;
    }
}
