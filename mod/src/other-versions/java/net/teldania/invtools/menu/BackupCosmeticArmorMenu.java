/*
 * Builds a container with four slots from the target handler in a single row, followed by the
 * viewer's 27 main inventory slots and 9 hotbar slots, so menu indices 0–3 are the backup armor
 * and 4–39 belong to the viewer. Shift-clicking moves backup armor into the viewer's inventory,
 * while shift-clicks on the viewer's side move nothing.
 */
package net.teldania.invtools.menu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/**
 * View of the backup's cosmetic armor in read-only slots, with the viewer's
 * inventory below. Quick-moving a backup armor slot moves the item into the
 * viewer's inventory.
 */
public class BackupCosmeticArmorMenu extends AbstractContainerMenu {
    private static final int SLOT_SIZE = 18;
    private static final int ARMOR_COUNT = 4;
    // Head, chest, legs, feet display order.
    private static final int[] ARMOR_SLOTS = {3, 2, 1, 0};

    public BackupCosmeticArmorMenu(
            int containerId,
            Inventory viewerInventory,
            IItemHandlerModifiable targetHandler
    ) {
        super(ModMenuTypes.BACKUP_COSMETIC_ARMOR.get(), containerId);

        int x = 13;
        for (int i = 0; i < ARMOR_COUNT; i++) {
            // ARMOR_SLOTS reverses the handler order, so handler slot 3 is shown leftmost at x 13
            // and slot 0 at x 67.
            addSlot(new ReadOnlySlotItemHandler(
                    targetHandler,
                    ARMOR_SLOTS[i],
                    x + i * SLOT_SIZE,
                    30
            ));
        }

        // 62 is 30 plus one 18-pixel row plus a 14-pixel gap, the same spacing ItemHandlerLayout
        // uses below a single row.
        int viewerMainY = 62;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(
                        viewerInventory,
                        9 + col + row * 9,
                        x + col * SLOT_SIZE,
                        viewerMainY + row * SLOT_SIZE
                ));
            }
        }

        // 62 + 54 + 4 gives 120, leaving a 4-pixel gap under the main inventory.
        int viewerHotbarY = viewerMainY + 3 * SLOT_SIZE + 4;
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(
                    viewerInventory,
                    col,
                    x + col * SLOT_SIZE,
                    viewerHotbarY
            ));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;

        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();
        int totalSize = slots.size();

        if (index < ARMOR_COUNT) {
            // Backup armor slot → move item into the viewer's inventory.
            if (!moveItemStackTo(original, ARMOR_COUNT, totalSize, true)) {
                return ItemStack.EMPTY;
            }
            // A source slot that ends up empty is cleared outright; otherwise it is only flagged
            // as changed.
            if (original.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            return copy;
        }

        // Viewer's inventory — nothing is moved into the backup.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
