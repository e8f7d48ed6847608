// Stand-in of Minecraft's input mappings (1.14.4 to 1.16.5; legacy group): an input is a GLFW key code
// or mouse button; saved names of the form key.keyboard.<letter or digit> are read.
package net.minecraft.client.util;

public class InputMappings {
    private static final String KEYBOARD = "key.keyboard.";

    /** Parses a saved key name. */
    public static Input func_197955_a(String name) {
        if (!name.startsWith(KEYBOARD) || name.length() != KEYBOARD.length() + 1
                || !Character.isLetterOrDigit(name.charAt(KEYBOARD.length()))) {
            throw new IllegalArgumentException("Unknown key name: " + name);
        }
        // GLFW's codes of letters and digits are those of the upper-case characters.
        return new Input(Character.toUpperCase(name.charAt(KEYBOARD.length())));
    }

    public enum Type {
        KEYSYM, MOUSE
    }

    public static class Input {
        private final int code;

        public Input(int code) {
            this.code = code;
        }

        public int code() {
            return code;
        }
    }
}
