// Stand-in of Minecraft's EntityLivingBase (1.7.10; legacy group).
package net.minecraft.entity;

public class EntityLivingBase {
}
