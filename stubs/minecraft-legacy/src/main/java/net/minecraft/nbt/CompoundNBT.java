// Stand-in of Minecraft's NBT compound tag CompoundNBT (1.14.4 to 1.16.5; legacy group), the later name
// of NBTTagCompound, which it extends: strings and compounds by key, as the host example puts them.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundNBT extends NBTTagCompound {
    private final Map<String, Object> entries = new HashMap<>();

    public void putString(String key, String value) {
        entries.put(key, value);
    }

    public void put(String key, CompoundNBT value) {
        entries.put(key, value);
    }

    /** Whether the key holds a tag of the given type id (10: a compound). */
    @Override
    public boolean func_150297_b(String key, int type) {
        // Only compounds (id 10) match here; Minecraft also matches strings (id 8) and other
        // types.
        return type == 10 && entries.get(key) instanceof CompoundNBT;
    }

    /** The compound under the key; an empty one when it holds none. */
    @Override
    public CompoundNBT func_74775_l(String key) {
        Object value = entries.get(key);
        return value instanceof CompoundNBT ? (CompoundNBT) value : new CompoundNBT();
    }

    /** The string under the key; empty when it holds none. */
    public String func_74779_i(String key) {
        Object value = entries.get(key);
        return value instanceof String ? (String) value : "";
    }
}
