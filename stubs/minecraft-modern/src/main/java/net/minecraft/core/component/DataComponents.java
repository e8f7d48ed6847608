// Stand-in of Minecraft's data component types, from 1.20.6 (1.17.1 to 1.21.8 group).
package net.minecraft.core.component;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {

    public static final DataComponentType<CustomData> BLOCK_ENTITY_DATA = new DataComponentType<>();
    // 1.21.4 and later
    public static final DataComponentType<ResourceLocation> ITEM_MODEL = new DataComponentType<>();

    private DataComponents() {
    }
}
