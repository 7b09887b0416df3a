/*
 * Builds a container menu over two item handlers, storage and upgrades, followed by the viewer's
 * 27 main-inventory slots and 9 hotbar slots, so menu indices run storage, upgrades, main grid,
 * hotbar. Shift-clicks move stacks between the handler slots and the viewer's inventory, a
 * supplied check decides whether the menu stays open, and an optional callback runs when it
 * closes.
 */
package net.teldania.invtools.menu;

import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.teldania.invtools.inventory.MutableItemHandler;

public class BackpackMenu extends AbstractContainerMenu {
    private static final int SLOT_SIZE = 18;
    private static final int COLUMNS = 9;
    public final int storageSize;
    public final int upgradeSize;
    private final Runnable onClose;
    /**
     * Polled by stillValid; the shorter constructors pass a check that is always true.
     */
    private final BooleanSupplier validity;

    public BackpackMenu(final int containerId, final Inventory viewerInventory, final MutableItemHandler storageHandler, final MutableItemHandler upgradeHandler) {
        this(containerId, viewerInventory, storageHandler, upgradeHandler, null);
    }

    public BackpackMenu(final int containerId, final Inventory viewerInventory, final MutableItemHandler storageHandler, final MutableItemHandler upgradeHandler, final Runnable onClose) {
        this(containerId, viewerInventory, storageHandler, upgradeHandler, onClose, () -> true);
    }

    public BackpackMenu(
        final int containerId,
        final Inventory viewerInventory,
        final MutableItemHandler storageHandler,
        final MutableItemHandler upgradeHandler,
        final Runnable onClose,
        final BooleanSupplier validity
    ) {
        super(ModMenuTypes.BACKPACK, containerId);
        this.storageSize = storageHandler.getSlots();
        this.upgradeSize = upgradeHandler.getSlots();
        this.onClose = onClose;
        this.validity = validity;
        final int x = 13;
        // At least one row is reserved even with no storage slots, so 27 slots give 3 rows and 0
        // slots still give 1.
        final int storageRows = Math.max(1, (int) Math.ceil(this.storageSize / (double) COLUMNS));
        for (int i = 0; i < this.storageSize; i++) {
            final int col = i % COLUMNS;
            final int row = i / COLUMNS;
            this.addSlot(new HandlerSlot(storageHandler, i, x + (col * SLOT_SIZE), 30 + (row * SLOT_SIZE)));
        }
        // Upgrades sit in one row 8 pixels below storage; with 27 storage slots that is 30 + 54 +
        // 8 = 92.
        final int upgradeTop = 30 + (storageRows * SLOT_SIZE) + 8;
        for (int i = 0; i < this.upgradeSize; i++) {
            this.addSlot(new HandlerSlot(upgradeHandler, i, x + (i * SLOT_SIZE), upgradeTop));
        }
        // Without upgrade slots the upgrade row and its gap take no space, so the viewer's grid
        // starts 14 pixels under storage.
        final int contentBottom = this.upgradeSize > 0 ? upgradeTop + SLOT_SIZE : 30 + (storageRows * SLOT_SIZE);
        final int viewerMainY = contentBottom + 14;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < COLUMNS; col++) {
                // Player inventory indices 9 to 35 are the main grid; indices 0 to 8, the hotbar,
                // go 4 pixels below it.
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
        final int targetSize = this.storageSize + this.upgradeSize;
        final int totalSize = this.slots.size();
        // From a storage or upgrade slot the stack goes to the viewer's inventory, filled from the
        // hotbar's last slot backwards; from the viewer's side it goes only into storage slots,
        // never upgrades.
        if (index < targetSize) {
            if (!this.moveItemStackTo(original, targetSize, totalSize, true)) {
                return ItemStack.EMPTY;
            }
        } else {
            if (!this.moveItemStackTo(original, 0, this.storageSize, false)) {
                return ItemStack.EMPTY;
            }
        }
        // moveItemStackTo shrinks original in place, so an emptied slot is cleared and a partly
        // moved one is marked changed, while the earlier copy reports what the slot held.
        if (original.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    @Override
    public boolean stillValid(final Player player) {
        return this.validity.getAsBoolean();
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
