// Stand-in of Minecraft's data component type (1.21.10 to 26.3 group).
package net.minecraft.core.component;

public final class DataComponentType<T> {
}
