/*
 * Container screen for a backpack menu. Its height is derived from the menu's storage and upgrade
 * slot counts. It paints a flat panel and a framed square behind every slot at the slot's menu
 * position, and draws only the container title as its label.
 */
package net.teldania.invtools.client.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.teldania.invtools.client.widget.ResponsiveContainerScreen;
import net.teldania.invtools.menu.BackpackMenu;

public class BackpackScreen extends ResponsiveContainerScreen<BackpackMenu> {
    private static final int SLOT_SIZE = 18;
    private static final int COLUMNS = 9;

    public BackpackScreen(BackpackMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 188, imageHeight(menu));
    }

    /**
     * Stacks the sections from the top: a 30-pixel header, storage rows, an optional upgrade row 8
     * pixels below, a 14-pixel gap, three main inventory rows, a 4-pixel gap, the hotbar and a
     * 6-pixel margin. Example: storageSize 27 and upgradeSize 2 give 3 rows, upgradeTop 92,
     * contentBottom 110, viewerMainY 124, viewerHotbarY 182 and height 206. With no upgrades the
     * result is 180.
     */
    private static int imageHeight(BackpackMenu menu) {
        // Ceiling division over 9 columns, floored at one row, so an empty storage still reserves
        // a row.
        int storageRows = Math.max(1, (int) Math.ceil((double) menu.storageSize / COLUMNS));
        int upgradeTop = 30 + storageRows * SLOT_SIZE + 8;
        int contentBottom = menu.upgradeSize > 0 ? upgradeTop + SLOT_SIZE : 30 + storageRows * SLOT_SIZE;
        int viewerMainY = contentBottom + 14;
        int viewerHotbarY = viewerMainY + 3 * SLOT_SIZE + 4;
        return viewerHotbarY + SLOT_SIZE + 6;
    }

    @Override
    protected void extractContainerBackground(GuiGraphicsExtractor guiGraphics, float partialTick, int mouseX, int mouseY) {
        guiGraphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, -15724012);
        for (Slot slot : menu.slots) {
            // The frame starts one pixel above and left of the slot position, so the 18-pixel
            // square surrounds the slot's 16-pixel item area.
            int slotX = leftPos + slot.x - 1;
            int slotY = topPos + slot.y - 1;
            guiGraphics.fill(slotX, slotY, slotX + SLOT_SIZE, slotY + SLOT_SIZE, -7631989);
            // A second fill inset by one pixel leaves a one-pixel border in the first color.
            guiGraphics.fill(slotX + 1, slotY + 1, slotX + SLOT_SIZE - 1, slotY + SLOT_SIZE - 1, -13158601);
        }
    }

    /**
     * Draws only the container title; no player-inventory label is drawn.
     */
    protected void extractLabels(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        drawContainerTitle(guiGraphics);
    }

}
