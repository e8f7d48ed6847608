// Stand-in of Minecraft's chat component (1.17.1 to 1.21.8 group): SRG and Mojang members side by side.
package net.minecraft.network.chat;

public interface Component {

    default String getString() {
        return "";
    }

    // 1.19.2 and later
    static Component literal(String text) {
        return new TextComponent(text);
    }

    static Component m_237113_(String text) {
        return literal(text);
    }
}
