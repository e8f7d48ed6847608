// Stand-in of Minecraft's input mappings (1.14.4 to 1.16.5; legacy group).
package net.minecraft.client.util;

public class InputMappings {
    /** Parses a saved key name. */
    public static Input func_197955_a(String name) {
        return null;
    }

    public enum Type {
        KEYSYM
    }

    public static class Input {
    }
}
