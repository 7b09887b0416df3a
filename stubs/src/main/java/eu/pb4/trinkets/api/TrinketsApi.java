// Stand-in for the Trinkets API: with trinkets_updated loaded, each player gets the groups
// chest/back (1 slot) and hand/ring (2 slots), kept for the run by player id.
package eu.pb4.trinkets.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import eu.pb4.trinkets.impl.TrinketInventoryImpl;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class TrinketsApi {
    private static final Map<UUID, Map<String, TrinketInventory>> INVENTORIES = new ConcurrentHashMap<>();

    public static TrinketAttachment getAttachment(LivingEntity entity) {
        if (!(entity instanceof Player) || !FabricLoader.getInstance().isModLoaded("trinkets_updated")) {
            return null;
        }
        // Unlike the real Trinkets API, whose slot groups come from data-pack slot definitions,
        // this stub gives every player the same two hard-coded groups.
        Map<String, TrinketInventory> inventories = INVENTORIES.computeIfAbsent(entity.getUUID(), id -> {
            Map<String, TrinketInventory> groups = new LinkedHashMap<>();
            groups.put("chest/back", new TrinketInventoryImpl(new SlotType("chest", "back", 1)));
            groups.put("hand/ring", new TrinketInventoryImpl(new SlotType("hand", "ring", 2)));
            return groups;
        });
        return new TrinketAttachment() {
            @Override
            public LivingEntity getEntity() {
                return entity;
            }

            @Override
            public Map<String, TrinketInventory> getInventories() {
                return inventories;
            }
        };
    }

    private TrinketsApi() {
    }
}
