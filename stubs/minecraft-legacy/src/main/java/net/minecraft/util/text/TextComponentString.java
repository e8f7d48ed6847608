// Stand-in of Minecraft's plain text TextComponentString (1.9 to 1.12.2; legacy group).
package net.minecraft.util.text;

public class TextComponentString implements ITextComponent {
    private final String text;

    public TextComponentString(String text) {
        this.text = text;
    }

    @Override
    public String func_150260_c() {
        return text;
    }
}
