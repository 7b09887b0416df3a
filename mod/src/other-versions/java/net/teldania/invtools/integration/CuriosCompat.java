/*
 * Reads and writes an entity's Curios inventory through Curios' item handler. Inventory gives
 * access to the equipped stacks, saves and reloads the inventory as a list tag, and pushes the
 * full curios state to the player and to everyone tracking them. replace resets the inventory
 * first, so the loaded data alone decides its contents.
 */
package net.teldania.invtools.integration;

import java.util.Optional;

import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.network.PacketDistributor;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.common.network.server.sync.SPacketSyncCurios;

public final class CuriosCompat {
    public static Optional<Inventory> getInventory(LivingEntity entity) {
        // Empty when the entity has no Curios inventory.
        return CuriosApi.getCuriosInventory(entity).map(Inventory::new);
    }

    /** Class-isolated Curios inventory access for common callers. */
    public static final class Inventory {
        private final ICuriosItemHandler handler;

        private Inventory(ICuriosItemHandler handler) {
            this.handler = handler;
        }


        public IItemHandlerModifiable equipped() {
            return this.handler.getEquippedCurios();
        }

        public ListTag save() {
            return this.handler.saveInventory(false);
        }

        /** Clears the inventory before loading the saved data. */
        public void replace(ListTag data) {
            // Without the reset, stacks missing from data could keep their old contents.
            this.handler.reset();
            this.handler.loadInventory(data);
        }

        public void sync(ServerPlayer player) {
            // Sends the whole curios map under the player's entity id to the player and to
            // everyone tracking them.
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                    new SPacketSyncCurios(player.getId(), this.handler.getCurios()));
        }
    }

    private CuriosCompat() {}
}
