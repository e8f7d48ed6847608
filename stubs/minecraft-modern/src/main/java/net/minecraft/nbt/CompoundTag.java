// Stand-in of Minecraft's NBT compound (1.17.1 to 1.21.8 group): SRG and Mojang members side by side.
package net.minecraft.nbt;

public class CompoundTag implements Tag {

    public boolean contains(String key) {
        return false;
    }

    public boolean m_128441_(String key) {
        return contains(key);
    }

    public boolean contains(String key, int type) {
        return false;
    }

    public boolean m_128425_(String key, int type) {
        return contains(key, type);
    }

    public CompoundTag getCompound(String key) {
        return new CompoundTag();
    }

    public CompoundTag m_128469_(String key) {
        return getCompound(key);
    }

    // 1.21.5 and later
    public CompoundTag getCompoundOrEmpty(String key) {
        return getCompound(key);
    }

    public String getString(String key) {
        return "";
    }

    public String m_128461_(String key) {
        return getString(key);
    }

    public ListTag getList(String key, int type) {
        return new ListTag();
    }

    public ListTag m_128437_(String key, int type) {
        return getList(key, type);
    }

    // 1.21.5 and later
    public ListTag getListOrEmpty(String key) {
        return new ListTag();
    }
}
