// Stand-in of FML's Side (Forge 1.8 to 1.12.2; legacy group).
package net.minecraftforge.fml.relauncher;

public enum Side {
    /**
     * Only CLIENT here; FML's Side also has SERVER.
     */
    CLIENT
}
