// Stand-in of Minecraft's game settings (legacy group, Minecraft 1.7.10 to 1.16.5): the key bindings,
// the use key and the language, as the host example fills them.
package net.minecraft.client.settings;

public class GameSettings {
    public KeyBinding[] field_74324_K = new KeyBinding[0];
    /** The use key (right mouse button). */
    public KeyBinding field_74313_G;
    /** The language code, e.g. en_US. */
    public String field_74363_ab = "en_US";
}
