// Stand-in of Minecraft's block state property (1.21.10 to 26.3 group).
package net.minecraft.world.level.block.state.properties;

public class Property<T> {
    private final String name;

    public Property(String name) {
        this.name = name;
    }
}
