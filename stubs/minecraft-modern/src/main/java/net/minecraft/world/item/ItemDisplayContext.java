// Stand-in of Minecraft's item display context, from 1.19.4 (1.17.1 to 1.21.8 group).
package net.minecraft.world.item;

public enum ItemDisplayContext {
    FIRST_PERSON_RIGHT_HAND
}
