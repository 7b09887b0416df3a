/*
 * Shows one item handler as a nine-column grid of ReadOnlySlotItemHandler slots above the viewer's
 * main inventory and hotbar; indices below targetSize are handler slots and the next 36 belong to
 * the viewer. Shift-clicks only move stacks out of the handler, the menu never reports itself
 * invalid, and an optional callback runs on close.
 */
package net.teldania.invtools.menu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.teldania.invtools.inventory.MutableItemHandler;

public class BackupItemHandlerMenu extends AbstractContainerMenu {
    private static final int SLOT_SIZE = 18;
    private static final int COLUMNS = 9;
    public final int targetSize;
    private final Runnable onClose;

    public BackupItemHandlerMenu(final int containerId, final Inventory viewerInventory, final MutableItemHandler targetHandler) {
        this(containerId, viewerInventory, targetHandler, null);
    }

    public BackupItemHandlerMenu(final int containerId, final Inventory viewerInventory, final MutableItemHandler targetHandler, final Runnable onClose) {
        super(ModMenuTypes.BACKUP_ITEM_HANDLER, containerId);
        this.targetSize = targetHandler.getSlots();
        this.onClose = onClose;
        final int x = 13;
        // 20 slots give 3 rows, putting the viewer's grid at 30 + 54 + 14 = 98 and the hotbar at
        // 98 + 54 + 4 = 156; zero slots still reserve one row.
        final int rows = Math.max(1, (int) Math.ceil(this.targetSize / (double) COLUMNS));
        for (int i = 0; i < this.targetSize; i++) {
            final int col = i % COLUMNS;
            final int row = i / COLUMNS;
            this.addSlot(new ReadOnlySlotItemHandler(targetHandler, i, x + (col * SLOT_SIZE), 30 + (row * SLOT_SIZE)));
        }
        final int viewerMainY = 30 + (rows * SLOT_SIZE) + 14;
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
        final ItemStack copy = original.copy();
        final int totalSize = this.slots.size();
        // Handler stacks go to the viewer's slots hotbar end first; moveItemStackTo shrinks
        // original, so an emptied slot is cleared, a partial one marked changed, and the copy is
        // returned.
        if (index < this.targetSize) {
            if (!this.moveItemStackTo(original, this.targetSize, totalSize, true)) {
                return ItemStack.EMPTY;
            }
            if (original.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            return copy;
        }
        // Shift-clicks from the viewer's own slots move nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(final Player player) {
        return true;
    }

    @Override
    public void removed(final Player player) {
        super.removed(player);
        // Runs after the base close handling; a null callback is skipped.
        if (this.onClose != null) {
            this.onClose.run();
        }
    }
}
