// Stand-in for Minecraft's Item: a maximum stack size and default components.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final Map<DataComponentType<?>, Object> components;

    public Item(int maxStackSize, Map<DataComponentType<?>, Object> components) {
        this.maxStackSize = maxStackSize;
        this.components = components;
    }

    /**
     * Unlike Minecraft, which reads this from the item's max stack size component, this stub
     * returns the constructor value.
     */
    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    @SuppressWarnings("unchecked")
    <T> T getDefaultComponent(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    @Override
    public Item asItem() {
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }
}
