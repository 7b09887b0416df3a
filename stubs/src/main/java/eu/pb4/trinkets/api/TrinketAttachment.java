// Stand-in for the Trinkets API's per-entity attachment: the entity's trinket groups by id.
package eu.pb4.trinkets.api;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

public interface TrinketAttachment {
    LivingEntity getEntity();

    Map<String, TrinketInventory> getInventories();
}
