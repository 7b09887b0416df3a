package net.teldania.invtools.menu;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.teldania.invtools.inventory.FunctionalItemHandler;
import net.teldania.invtools.inventory.MutableItemHandler;

/**
 * Read-only view of a backed-up inventory in the RemoteInventoryMenu layout. Stacks can be taken
 * out of the backup, never placed into it; the cleanup runs when the menu is removed.
 */
public class BackupInventoryMenu extends AbstractContainerMenu {
    private static final int TARGET_SIZE = RemoteInventoryMenu.TARGET_SIZE;
    private final Runnable cleanup;

    /** Client side: the server sends the slot contents. */
    public BackupInventoryMenu(int containerId, Inventory viewerInventory) {
        this(containerId, viewerInventory, new RemoteInventoryContainer(), null);
    }

    public BackupInventoryMenu(int containerId, Inventory viewerInventory, Container backup, Runnable cleanup) {
        super(ModMenuTypes.BACKUP_INVENTORY, containerId);
        this.cleanup = cleanup;
        MutableItemHandler handler = new FunctionalItemHandler(TARGET_SIZE, backup::getItem, backup::setItem,
                (slot, stack) -> false, slot -> backup.getMaxStackSize());
        for (int i = 0; i < TARGET_SIZE; i++) {
            addSlot(new ReadOnlySlotItemHandler(handler, i, RemoteInventoryMenu.targetX(i), RemoteInventoryMenu.targetY(i)));
        }
        RemoteInventoryMenu.addViewerSlots(this::addSlot, viewerInventory);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        // Only backup-to-viewer moves happen; shift-clicks on viewer slots move nothing.
        if (index >= TARGET_SIZE || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();
        if (!moveItemStackTo(original, TARGET_SIZE, this.slots.size(), true)) {
            return ItemStack.EMPTY;
        }
        if (original.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (cleanup != null) {
            cleanup.run();
        }
    }
}
