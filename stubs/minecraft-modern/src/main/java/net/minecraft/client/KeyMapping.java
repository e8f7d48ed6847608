// Stand-in of Minecraft's key mapping (1.17.1 to 1.21.8 group): SRG and Mojang members side by side.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {

    private final String name;
    private final InputConstants.Key defaultKey;
    private final String category;
    private InputConstants.Key key;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
        this.category = category;
        this.key = defaultKey;
    }

    public String getName() {
        return name;
    }

    public boolean consumeClick() {
        return false;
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

    public static void resetMapping() {
    }

    public static void m_90854_() {
        resetMapping();
    }

    public static void click(InputConstants.Key key) {
    }

    public static void m_90835_(InputConstants.Key key) {
        click(key);
    }
}
