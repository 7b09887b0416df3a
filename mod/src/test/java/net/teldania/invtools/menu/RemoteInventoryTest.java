/*
 * Loads a saved Items list into a RemoteInventoryContainer, checks every container slot, then
 * saves it back. Entries at slots 36 and 104 and the minecraft:ruby id end up in no slot and do
 * not come back on save, while the other five round-trip with their saved slot numbers.
 */
package net.teldania.invtools.menu;

import static net.teldania.invtools.command.JobTest.item;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

class RemoteInventoryTest {
    /**
     * A registry access holding only the item registry, which is all that loading and saving items
     * by id needs here.
     */
    private static final RegistryAccess ITEMS = RegistryAccess.of(BuiltInRegistries.ITEM);

    @Test
    void playerFileSlotsMapToInventoryOrderAndBack() {
        ListTag saved = new ListTag();
        List.of(item("minecraft:dirt", 1, 0), item("minecraft:stone", 2, 35), item("minecraft:iron_boots", 1, 100),
                item("minecraft:iron_helmet", 1, 103), item("minecraft:shield", 1, 150),
                item("minecraft:apple", 1, 36), item("minecraft:apple", 1, 104), item("minecraft:ruby", 1, 1)).forEach(saved::add);
        RemoteInventoryContainer container = new RemoteInventoryContainer();
        container.loadFromNbt(saved, ITEMS);
        // 41 slots: 0-35 main, 36-39 armour from boots (saved 100) to helmet (saved 103), 40 for
        // the shield saved at 150.
        Item[] expected = new Item[41];
        expected[0] = Items.DIRT;
        expected[35] = Items.STONE;
        expected[36] = Items.IRON_BOOTS;
        expected[39] = Items.IRON_HELMET;
        expected[40] = Items.SHIELD;
        for (int i = 0; i < 41; i++) {
            assertEquals(expected[i] == null ? Items.AIR : expected[i], container.getItem(i).getItem(), "slot " + i);
        }
        assertEquals(List.of(0, 35, 100, 103, 150), container.saveToNbt(ITEMS).stream()
                .map(tag -> ((CompoundTag) tag).getByteOr("Slot", (byte) 0) & 0xFF).toList());
    }
}
