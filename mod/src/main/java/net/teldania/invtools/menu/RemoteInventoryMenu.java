package net.teldania.invtools.menu;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Editable view of a 41-slot player inventory plus the viewer inventory. Target slots 0-40 keep
 * RemoteInventoryContainer order (0-35 main, 36-39 armour, 40 offhand), then 27 main and 9 hotbar
 * viewer slots.
 */
public class RemoteInventoryMenu extends AbstractContainerMenu {
    static final int TARGET_SIZE = RemoteInventoryContainer.SIZE;
    private static final int SLOT_SIZE = 18;
    private static final int COLUMNS = 9;
    private static final int X = 13;
    /** Armour and offhand row; head to feet from the left, offhand in the last column. */
    private static final int EQUIPMENT_Y = 30;
    private static final int MAIN_Y = EQUIPMENT_Y + SLOT_SIZE;
    private static final int HOTBAR_Y = MAIN_Y + 3 * SLOT_SIZE + 4;
    /** The viewer grid sits 14 pixels below the target hotbar, and its own hotbar 4 below that. */
    private static final int VIEWER_MAIN_Y = HOTBAR_Y + SLOT_SIZE + 14;
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
    private final Runnable onClose;
    private final BooleanSupplier validity;

    /** Client side: the server sends the slot contents. */
    public RemoteInventoryMenu(int containerId, Inventory viewerInventory) {
        this(containerId, viewerInventory, new RemoteInventoryContainer(), null, () -> true);
    }

    public RemoteInventoryMenu(int containerId, Inventory viewerInventory, Container target, Runnable onClose,
            BooleanSupplier validity) {
        super(ModMenuTypes.PLAYER_INVENTORY, containerId);
        this.onClose = onClose;
        this.validity = validity;
        for (int i = 0; i < TARGET_SIZE; i++) {
            if (i >= 36 && i < 40) {
                addSlot(new ArmorSlot(target, i, targetX(i), targetY(i), ARMOR[i - 36]));
            } else {
                addSlot(new Slot(target, i, targetX(i), targetY(i)));
            }
        }
        addViewerSlots(this::addSlot, viewerInventory);
    }

    static int targetX(int slot) {
        if (slot >= 36) {
            // Armour runs head (39) to feet (36) from the left; the offhand takes the last column.
            return X + (slot == 40 ? COLUMNS - 1 : 39 - slot) * SLOT_SIZE;
        }
        return X + (slot % COLUMNS) * SLOT_SIZE;
    }

    static int targetY(int slot) {
        if (slot >= 36) {
            return EQUIPMENT_Y;
        }
        return slot < COLUMNS ? HOTBAR_Y : MAIN_Y + (slot / COLUMNS - 1) * SLOT_SIZE;
    }

    static void addViewerSlots(Consumer<Slot> addSlot, Inventory viewerInventory) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < COLUMNS; col++) {
                addSlot.accept(new Slot(viewerInventory, 9 + col + row * COLUMNS, X + col * SLOT_SIZE, VIEWER_MAIN_Y + row * SLOT_SIZE));
            }
        }
        for (int col = 0; col < COLUMNS; col++) {
            addSlot.accept(new Slot(viewerInventory, col, X + col * SLOT_SIZE, VIEWER_MAIN_Y + 3 * SLOT_SIZE + 4));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();
        // Target stacks fill the viewer from the end, viewer stacks fill the target from the start.
        boolean moved = index < TARGET_SIZE
                ? moveItemStackTo(original, TARGET_SIZE, this.slots.size(), true)
                : moveItemStackTo(original, 0, TARGET_SIZE, false);
        if (!moved) {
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
        return validity.getAsBoolean();
    }

    @Override
    public void removed(Player player) {
        // onClose is optional and runs after the base cleanup.
        super.removed(player);
        if (onClose != null) {
            onClose.run();
        }
    }
}
