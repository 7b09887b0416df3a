// Stand-in for the Trinkets API's inventory of one slot group.
package eu.pb4.trinkets.api;

import net.minecraft.world.Container;

public interface TrinketInventory extends Container {
    SlotType slotType();

    TrinketSlotAccess getSlotAccess(int slot);
}
