// Stand-in of Minecraft's input constants (1.17.1 to 1.21.8 group).
package com.mojang.blaze3d.platform;

public final class InputConstants {

    private InputConstants() {
    }

    /** The key of the given saved name. */
    public static Key getKey(String name) {
        return new Key(name);
    }

    public static Key m_84851_(String name) {
        return getKey(name);
    }

    public enum Type {
        KEYSYM;

        public Key getOrCreate(int keyCode) {
            return new Key(name().toLowerCase() + '.' + keyCode);
        }
    }

    public static final class Key {

        private final String name;

        Key(String name) {
            this.name = name;
        }
    }
}
