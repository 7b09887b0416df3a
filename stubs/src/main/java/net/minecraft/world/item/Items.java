// Stand-in for Minecraft's Items: a handful of vanilla items.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.equipment.Equippable;

public final class Items {
    public static final Item AIR = register("air", 64, null);
    public static final Item STONE = register("stone", 64, null);
    public static final Item DIRT = register("dirt", 64, null);
    public static final Item OAK_PLANKS = register("oak_planks", 64, null);
    public static final Item COBBLESTONE = register("cobblestone", 64, null);
    public static final Item TORCH = register("torch", 64, null);
    public static final Item DIAMOND = register("diamond", 64, null);
    public static final Item APPLE = register("apple", 64, null);
    public static final Item ENDER_PEARL = register("ender_pearl", 16, null);
    public static final Item DIAMOND_SWORD = register("diamond_sword", 1, null);
    public static final Item IRON_PICKAXE = register("iron_pickaxe", 1, null);
    public static final Item IRON_HELMET = register("iron_helmet", 1, EquipmentSlot.HEAD);
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", 1, EquipmentSlot.CHEST);
    public static final Item IRON_LEGGINGS = register("iron_leggings", 1, EquipmentSlot.LEGS);
    public static final Item IRON_BOOTS = register("iron_boots", 1, EquipmentSlot.FEET);
    public static final Item SHIELD = register("shield", 1, EquipmentSlot.OFFHAND);

    /**
     * Items here carry at most an equippable component, whereas Minecraft's items also carry
     * others, such as their maximum stack size.
     */
    private static Item register(String path, int maxStackSize, EquipmentSlot slot) {
        Map<net.minecraft.core.component.DataComponentType<?>, Object> components =
                slot == null ? Map.of() : Map.of(DataComponents.EQUIPPABLE, new Equippable(slot));
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(path),
                new Item(maxStackSize, components));
    }

    /** Loads this class, which registers the items. */
    public static void bootstrap() {
    }

    private Items() {
    }
}
