// Stand-in of Minecraft's living entity (1.17.1 to 1.21.8 group).
package net.minecraft.world.entity;

public class LivingEntity {
}
