// Stand-in of Minecraft's InputConstants (1.21.10 to 26.3 group): keys by name.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    /** The key of a saved name such as key.keyboard.b. */
    public static Key getKey(String name) {
        return new Key(name);
    }

    public enum Type {
        KEYSYM, KEYBOARD, MOUSE;

        /** The key of a code of this type: a letter's name on the keyboard, left/right/middle on the mouse. */
        public Key getOrCreate(int code) {
            if (this == MOUSE) {
                return new Key("key.mouse." + (code == 0 ? "left" : code == 1 ? "right" : code == 2 ? "middle" : code + 1));
            }
            // Only A to Z get names here and other codes give their number, while the game names
            // them too, as in key.keyboard.space.
            return new Key("key.keyboard." + (code >= 'A' && code <= 'Z' ? String.valueOf((char) (code + 32)) : code));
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
