// Stand-in of Minecraft's text ITextComponent (1.9 to 1.16.5; legacy group).
package net.minecraft.util.text;

public interface ITextComponent {
    /** The text without formatting (1.9 to 1.12.2). */
    default String func_150260_c() {
        return null;
    }

    /** The text (1.14.4 to 1.16.5). */
    default String getString() {
        return null;
    }
}
