// Stand-in of Minecraft's typed-character event (1.21.10 to 26.3 group).
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}
