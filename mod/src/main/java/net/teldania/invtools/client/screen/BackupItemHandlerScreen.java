/*
 * Container screen for an item handler stored in a backup. Its height grows 18 pixels per storage
 * row: 30 + 18 * rows + 14 + 54 + 4 + 18 + 6. It paints a flat panel, frames each slot at its menu
 * position, and draws only the title as its label.
 */
package net.teldania.invtools.client.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.teldania.invtools.client.widget.ResponsiveContainerScreen;
import net.teldania.invtools.menu.BackupItemHandlerMenu;

public class BackupItemHandlerScreen extends ResponsiveContainerScreen<BackupItemHandlerMenu> {
    public BackupItemHandlerScreen(BackupItemHandlerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 188, imageHeight(menu));
    }

    private static int imageHeight(BackupItemHandlerMenu menu) {
        // Ceiling division by 9 with a minimum of one row. Example: targetSize 27 gives 3 rows and
        // height 180; targetSize 0 gives 1 row and height 144.
        int rows = Math.max(1, (int) Math.ceil((double) menu.targetSize / 9));
        return 30 + rows * 18 + 14 + 3 * 18 + 4 + 18 + 6;
    }

    @Override
    protected void extractContainerBackground(GuiGraphicsExtractor guiGraphics, float partialTick, int mouseX, int mouseY) {
        guiGraphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, -15724012);
        for (Slot slot : menu.slots) {
            // The frame begins one pixel before the slot position so it encloses the item area.
            int slotX = leftPos + slot.x - 1;
            int slotY = topPos + slot.y - 1;
            guiGraphics.fill(slotX, slotY, slotX + 18, slotY + 18, -7631989);
            // The inner fill is inset one pixel, leaving a border in the first color.
            guiGraphics.fill(slotX + 1, slotY + 1, slotX + 17, slotY + 17, -13158601);
        }
    }

    protected void extractLabels(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        drawContainerTitle(guiGraphics);
    }

}
