// Stand-in of Minecraft's compound tag (1.21.10 to 26.3 group).
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new HashMap<>();

    /**
     * Returns nothing; Minecraft's returns the replaced tag.
     */
    public void put(String key, Tag tag) {
        tags.put(key, tag);
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public ListTag getListOrEmpty(String key) {
        return tags.get(key) instanceof ListTag tag ? tag : new ListTag();
    }
}
