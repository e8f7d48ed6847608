// Stand-in of Minecraft's data component type, from 1.20.6 (1.17.1 to 1.21.8 group).
package net.minecraft.core.component;

public final class DataComponentType<T> {
}
