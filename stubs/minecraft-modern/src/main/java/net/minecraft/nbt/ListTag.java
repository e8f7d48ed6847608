// Stand-in of Minecraft's NBT list (1.17.1 to 1.21.8 group): SRG and Mojang members side by side.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {

    private final List<Tag> list = new ArrayList<>();

    public boolean add(Tag tag) {
        return list.add(tag);
    }

    public int size() {
        return list.size();
    }

    public Tag get(int index) {
        return list.get(index);
    }

    public String getString(int index) {
        // An index past the end throws here. Minecraft gives "" for it.
        return list.get(index) instanceof StringTag tag ? tag.value() : "";
    }

    public String m_128778_(int index) {
        return getString(index);
    }
}
