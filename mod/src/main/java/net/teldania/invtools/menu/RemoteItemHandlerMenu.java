/*
 * Wraps one item handler in a container menu: a nine-column grid of its slots followed by the
 * viewer's 27 main-inventory slots and 9 hotbar slots, so indices below targetSize are the
 * handler's. Shift-clicks move stacks both ways, a supplied check decides whether the menu stays
 * open, and an optional callback runs on close.
 */
package net.teldania.invtools.menu;

import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.teldania.invtools.inventory.MutableItemHandler;

public class RemoteItemHandlerMenu extends AbstractContainerMenu {
    private static final int SLOT_SIZE = 18;
    private static final int COLUMNS = 9;
    public final int targetSize;
    private final Runnable onClose;
    /**
     * The shorter constructors supply an always-true check; stillValid returns whatever this
     * reports each time it is polled.
     */
    private final BooleanSupplier validity;

    public RemoteItemHandlerMenu(final int containerId, final Inventory viewerInventory, final MutableItemHandler targetHandler) {
        this(containerId, viewerInventory, targetHandler, null);
    }

    public RemoteItemHandlerMenu(final int containerId, final Inventory viewerInventory, final MutableItemHandler targetHandler, final Runnable onClose) {
        this(containerId, viewerInventory, targetHandler, onClose, () -> true);
    }

    public RemoteItemHandlerMenu(
        final int containerId,
        final Inventory viewerInventory,
        final MutableItemHandler targetHandler,
        final Runnable onClose,
        final BooleanSupplier validity
    ) {
        super(ModMenuTypes.ITEM_HANDLER, containerId);
        this.targetSize = targetHandler.getSlots();
        this.onClose = onClose;
        this.validity = validity;
        final int x = 13;
        // 9 slots give 1 row, placing the viewer's grid at 30 + 18 + 14 = 62 and the hotbar at 62
        // + 54 + 4 = 120; 0 slots still reserve one row.
        final int rows = Math.max(1, (int) Math.ceil(this.targetSize / (double) COLUMNS));
        for (int i = 0; i < this.targetSize; i++) {
            final int col = i % COLUMNS;
            final int row = i / COLUMNS;
            this.addSlot(new HandlerSlot(targetHandler, i, x + (col * SLOT_SIZE), 30 + (row * SLOT_SIZE)));
        }
        final int viewerMainY = 30 + (rows * SLOT_SIZE) + 14;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < COLUMNS; col++) {
                // Player inventory indices 9 to 35 form the main grid, and 0 to 8 the hotbar added
                // below.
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
        // Handler stacks go to the viewer's slots hotbar end first; viewer stacks go into the
        // handler from slot 0 upward. Returning EMPTY reports that nothing moved.
        if (index < this.targetSize) {
            if (!this.moveItemStackTo(original, this.targetSize, totalSize, true)) {
                return ItemStack.EMPTY;
            }
        } else {
            if (!this.moveItemStackTo(original, 0, this.targetSize, false)) {
                return ItemStack.EMPTY;
            }
        }
        // moveItemStackTo shrank original in place, so an emptied slot is cleared and a partial
        // move only marks it changed.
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
        if (this.onClose != null) {
            this.onClose.run();
        }
    }
}
