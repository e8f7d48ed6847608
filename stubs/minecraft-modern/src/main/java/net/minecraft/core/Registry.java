// Stand-in of Minecraft's registry (1.17.1 to 1.21.8 group).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Registry<T> implements Iterable<T> {

    private final List<T> entries = new ArrayList<>();

    /** Adds the entry; the stand-in's own registrations call it. */
    public <E extends T> E register(E entry) {
        entries.add(entry);
        return entry;
    }

    @Override
    public Iterator<T> iterator() {
        return entries.iterator();
    }
}
