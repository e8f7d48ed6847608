// Stand-in of Minecraft's NBT tag base NBTBase (1.7.10 to 1.12.2; legacy group).
package net.minecraft.nbt;

public class NBTBase {
}
