// Stand-in of Minecraft's literal text component, up to 1.18.2 (1.17.1 to 1.21.8 group).
package net.minecraft.network.chat;

public class TextComponent implements Component {

    private final String text;

    public TextComponent(String text) {
        this.text = text;
    }

    @Override
    public String getString() {
        return text;
    }
}
