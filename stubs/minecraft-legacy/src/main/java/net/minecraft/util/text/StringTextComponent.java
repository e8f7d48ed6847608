// Stand-in of Minecraft's plain text StringTextComponent (1.14.4 to 1.16.5; legacy group).
package net.minecraft.util.text;

public class StringTextComponent implements ITextComponent {
    private final String text;

    public StringTextComponent(String text) {
        this.text = text;
    }

    @Override
    public String getString() {
        return text;
    }
}
