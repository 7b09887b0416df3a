// Stand-in for the Trinkets API's slot type: a group such as chest/back with its slot count.
package eu.pb4.trinkets.api;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public record SlotType(String group, String name, int amount) {
    /** The stand-in has no item tags, so every item may be worn in any trinket slot. */
    public boolean validatorCheck(ItemStack stack, TrinketSlotAccess access, LivingEntity entity) {
        return !stack.isEmpty();
    }
}
