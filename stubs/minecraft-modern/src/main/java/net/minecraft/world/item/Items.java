// Stand-in of Minecraft's items (1.17.1 to 1.21.8 group): SRG and Mojang fields side by side.
package net.minecraft.world.item;

public final class Items {

    public static final Item OAK_SIGN = new Item();
    public static final Item f_42438_ = OAK_SIGN;

    private Items() {
    }
}
