// Stand-in of Minecraft's item display context (1.21.10 to 26.3 group).
package net.minecraft.world.item;

public enum ItemDisplayContext {
    /**
     * Minecraft has more contexts.
     */
    FIRST_PERSON_RIGHT_HAND
}
