// Stand-in of Minecraft's NBT string tag (1.7.10 to 1.12.2; legacy group).
package net.minecraft.nbt;

public class NBTTagString extends NBTBase {
    /** The string. */
    public String func_150285_a_() {
        // Always null here.
        return null;
    }
}
