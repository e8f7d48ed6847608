// Stand-in of Minecraft's NBT compound (1.17.1 to 1.21.8 group): SRG and Mojang members side by side.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag implements Tag {

    // The type number of a compound, the one type the targets ask about.
    private static final int TAG_COMPOUND = 10;

    private final Map<String, Tag> tags = new HashMap<>();

    public void put(String key, Tag tag) {
        tags.put(key, tag);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean m_128441_(String key) {
        return contains(key);
    }

    /**
     * Answers only for type 10: any other type gives false here, unlike Minecraft, which compares
     * the stored tag's type id with whatever type is asked for.
     */
    public boolean contains(String key, int type) {
        return type == TAG_COMPOUND && tags.get(key) instanceof CompoundTag;
    }

    public boolean m_128425_(String key, int type) {
        return contains(key, type);
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public CompoundTag m_128469_(String key) {
        return getCompound(key);
    }

    // 1.21.5 and later
    public CompoundTag getCompoundOrEmpty(String key) {
        return getCompound(key);
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag tag ? tag.value() : "";
    }

    public String m_128461_(String key) {
        return getString(key);
    }

    /**
     * The type is ignored here. Minecraft gives an empty list when the stored list holds another
     * element type.
     */
    public ListTag getList(String key, int type) {
        return getListOrEmpty(key);
    }

    public ListTag m_128437_(String key, int type) {
        return getList(key, type);
    }

    // 1.21.5 and later
    public ListTag getListOrEmpty(String key) {
        return tags.get(key) instanceof ListTag tag ? tag : new ListTag();
    }
}
