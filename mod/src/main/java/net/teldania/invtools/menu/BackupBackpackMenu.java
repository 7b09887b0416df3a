/*
 * Lays out the same screen as the backpack menu (storage grid, one upgrade row, then the viewer's
 * main inventory and hotbar) but builds the storage and upgrade slots as ReadOnlySlotItemHandler.
 * Shift-clicks only move stacks out of those slots into the viewer's inventory, the menu never
 * reports itself invalid, and an optional callback runs on close.
 */
package net.teldania.invtools.menu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.teldania.invtools.inventory.MutableItemHandler;

public class BackupBackpackMenu extends AbstractContainerMenu {
    private static final int SLOT_SIZE = 18;
    private static final int COLUMNS = 9;
    public final int storageSize;
    public final int upgradeSize;
    private final Runnable onClose;

    public BackupBackpackMenu(final int containerId, final Inventory viewerInventory, final MutableItemHandler storageHandler, final MutableItemHandler upgradeHandler) {
        this(containerId, viewerInventory, storageHandler, upgradeHandler, null);
    }

    public BackupBackpackMenu(
        final int containerId,
        final Inventory viewerInventory,
        final MutableItemHandler storageHandler,
        final MutableItemHandler upgradeHandler,
        final Runnable onClose
    ) {
        super(ModMenuTypes.BACKUP_BACKPACK, containerId);
        this.storageSize = storageHandler.getSlots();
        this.upgradeSize = upgradeHandler.getSlots();
        this.onClose = onClose;
        final int x = 13;
        // One row is always reserved; 10 storage slots give ceil(10 / 9) = 2 rows, so the upgrade
        // row starts at 30 + 36 + 8 = 74.
        final int storageRows = Math.max(1, (int) Math.ceil(this.storageSize / (double) COLUMNS));
        for (int i = 0; i < this.storageSize; i++) {
            final int col = i % COLUMNS;
            final int row = i / COLUMNS;
            this.addSlot(new ReadOnlySlotItemHandler(storageHandler, i, x + (col * SLOT_SIZE), 30 + (row * SLOT_SIZE)));
        }
        final int upgradeTop = 30 + (storageRows * SLOT_SIZE) + 8;
        for (int i = 0; i < this.upgradeSize; i++) {
            this.addSlot(new ReadOnlySlotItemHandler(upgradeHandler, i, x + (i * SLOT_SIZE), upgradeTop));
        }
        // With no upgrade slots, the viewer's grid goes 14 pixels below storage instead of below
        // the upgrade row.
        final int contentBottom = this.upgradeSize > 0 ? upgradeTop + SLOT_SIZE : 30 + (storageRows * SLOT_SIZE);
        final int viewerMainY = contentBottom + 14;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < COLUMNS; col++) {
                this.addSlot(new Slot(viewerInventory, 9 + col + (row * COLUMNS), x + (col * SLOT_SIZE), viewerMainY + (row * SLOT_SIZE)));
            }
        }
        final int viewerHotbarY = viewerMainY + (3 * SLOT_SIZE) + 4;
        for (int col = 0; col < COLUMNS; col++) {
            this.addSlot(new Slot(viewerInventory, col, x + (col * SLOT_SIZE), viewerHotbarY));
        }
    }

    @Override
    public ItemStack quickMoveStack(final Player player, final int index) {
        final Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        final ItemStack original = slot.getItem();
        final int targetSize = this.storageSize + this.upgradeSize;
        final ItemStack copy = original.copy();
        final int totalSize = this.slots.size();
        // Indices below storageSize + upgradeSize are handler slots; their stacks go into the
        // viewer's inventory, filling from the hotbar end backwards.
        if (index < targetSize) {
            if (!this.moveItemStackTo(original, targetSize, totalSize, true)) {
                return ItemStack.EMPTY;
            }
            // original shrank by what moved, so an emptied slot is cleared and a partial move only
            // marks the slot changed.
            if (original.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            return copy;
        }
        // A shift-click on the viewer's own slots ends here, since no branch moves stacks into the
        // handler slots.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(final Player player) {
        return true;
    }

    @Override
    public void removed(final Player player) {
        super.removed(player);
        if (this.onClose != null) {
            this.onClose.run();
        }
    }
}
