// Stand-in of Minecraft's key mapping (1.17.1 to 1.21.8 group): SRG and Mojang members side by side; a
// key counts its clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeyMapping {

    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private volatile InputConstants.Key key;
    private int clickCount;

    /**
     * The category is ignored; the game keeps it to group mappings.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        ALL.add(this);
    }

    public String getName() {
        return name;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean m_90859_() {
        return consumeClick();
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public void m_90848_(InputConstants.Key key) {
        setKey(key);
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public InputConstants.Key m_90861_() {
        return getDefaultKey();
    }

    /**
     * Empty: click reads each mapping's current key, so no key table needs rebuilding as in the
     * game.
     */
    public static void resetMapping() {
    }

    public static void m_90854_() {
        resetMapping();
    }

    /** One click of every mapping bound to the key. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key.equals(key)) {
                mapping.clickCount++;
            }
        }
    }

    public static void m_90835_(InputConstants.Key key) {
        click(key);
    }
}
