// Stand-in of Minecraft's input constants (1.17.1 to 1.21.8 group): keys by name.
package com.mojang.blaze3d.platform;

public final class InputConstants {

    private InputConstants() {
    }

    /** The key of a saved name such as key.keyboard.b. */
    public static Key getKey(String name) {
        return new Key(name);
    }

    public static Key m_84851_(String name) {
        return getKey(name);
    }

    public enum Type {
        KEYSYM;

        /** The key of a code: a letter's saved name, other codes by number. */
        public Key getOrCreate(int keyCode) {
            // Only letters get the game's names here: code 32 gives key.keyboard.32, where the
            // game says key.keyboard.space.
            return new Key("key.keyboard."
                    + (keyCode >= 'A' && keyCode <= 'Z' ? String.valueOf((char) (keyCode + 32)) : keyCode));
        }
    }

    public static final class Key {

        private final String name;

        Key(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Key key && key.name.equals(name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }
    }
}
