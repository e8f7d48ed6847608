// Stand-in of FML's Side (Forge 1.7.10; legacy group).
package cpw.mods.fml.relauncher;

public enum Side {
    /**
     * FML also has SERVER.
     */
    CLIENT
}
