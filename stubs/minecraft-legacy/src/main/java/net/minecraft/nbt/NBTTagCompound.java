// Stand-in of Minecraft's NBT compound tag NBTTagCompound (1.7.10 to 1.12.2; legacy group); the 1.14.4
// to 1.16.5 CompoundNBT extends it. It holds no entries.
package net.minecraft.nbt;

public class NBTTagCompound extends NBTBase {
    /** Whether the key holds a tag of the given type id. */
    public boolean func_150297_b(String key, int type) {
        return false;
    }

    /** Whether the key exists. */
    public boolean func_74764_b(String key) {
        return false;
    }

    /** The compound under the key. */
    public NBTTagCompound func_74775_l(String key) {
        // Null here; Minecraft returns an empty compound for a missing key.
        return null;
    }

    /** The tag under the key. */
    public NBTBase func_74781_a(String key) {
        return null;
    }
}
