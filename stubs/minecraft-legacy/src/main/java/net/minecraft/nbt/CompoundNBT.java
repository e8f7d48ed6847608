// Stand-in of Minecraft's NBT compound tag CompoundNBT (1.14.4 to 1.16.5; legacy group), the later name
// of NBTTagCompound, which it extends.
package net.minecraft.nbt;

public class CompoundNBT extends NBTTagCompound {
    @Override
    public CompoundNBT func_74775_l(String key) {
        return null;
    }

    /** The string under the key. */
    public String func_74779_i(String key) {
        return null;
    }
}
