// Stand-in of Minecraft's registry (1.21.10 to 26.3 group): the entries in order.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entries are kept here without any id, whereas Minecraft registers each one under a key.
 */
public class Registry<T> implements Iterable<T> {
    private final List<T> entries = new CopyOnWriteArrayList<>();

    public <V extends T> V register(V entry) {
        entries.add(entry);
        return entry;
    }

    @Override
    public Iterator<T> iterator() {
        return entries.iterator();
    }
}
