// Stand-in of Minecraft's NBT list (1.17.1 to 1.21.8 group): SRG and Mojang members side by side.
package net.minecraft.nbt;

public class ListTag implements Tag {

    public int size() {
        return 0;
    }

    public Tag get(int index) {
        return null;
    }

    public String getString(int index) {
        return "";
    }

    public String m_128778_(int index) {
        return getString(index);
    }
}
