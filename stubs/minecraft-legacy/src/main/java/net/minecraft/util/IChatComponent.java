// Stand-in of Minecraft's chat text IChatComponent (1.7.10 to 1.8.9; legacy group).
package net.minecraft.util;

public interface IChatComponent {
    /** The text without formatting. */
    default String func_150260_c() {
        return null;
    }
}
