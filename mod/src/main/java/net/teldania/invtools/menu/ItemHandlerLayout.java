/*
 * Holds a handler's slot count and, when functionalSlots is zero or more, its split into a
 * functional and a cosmetic section. It computes screen coordinates that lay each section out in
 * nine-column rows above the viewer's inventory. The two section sizes travel as a pair of
 * var-ints through readAccessories and writeAccessories. Each y-position is chained from the last
 * row above it, ending in imageHeight.
 */
package net.teldania.invtools.menu;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Slot layout of an item handler, optionally split into a functional and a
 * cosmetic section ({@code functionalSlots == -1} means not split).
 */
public record ItemHandlerLayout(int totalSlots, int functionalSlots) {
    public ItemHandlerLayout {
        if (totalSlots < 0 || functionalSlots < -1 || functionalSlots > totalSlots) {
            throw new IllegalArgumentException("Invalid inventory section sizes");
        }
        if (functionalSlots >= 0
                && (functionalSlots > 256 || totalSlots - functionalSlots > 256)) {
            throw new IllegalArgumentException("Accessories section exceeds 256 slots");
        }
    }

    /** Reads the two section sizes of an Accessories handler from a packet. */
    public static ItemHandlerLayout readAccessories(FriendlyByteBuf buffer) {
        int functional = buffer.readVarInt();
        int cosmetic = buffer.readVarInt();
        if (functional < 0 || functional > 256 || cosmetic < 0 || cosmetic > 256) {
            throw new IllegalArgumentException("Invalid Accessories section sizes");
        }
        return new ItemHandlerLayout(functional + cosmetic, functional);
    }

    /** Writes the two section sizes of an Accessories handler to a packet. */
    public void writeAccessories(FriendlyByteBuf buffer) {
        if (!grouped()) {
            throw new IllegalStateException("No Accessories sections");
        }
        buffer.writeVarInt(functionalSlots);
        buffer.writeVarInt(totalSlots - functionalSlots);
    }

    public boolean grouped() {
        return functionalSlots >= 0;
    }

    private static int rows(int slots) {
        // Ceiling division by nine with at least one row, so an empty section still takes space: 0
        // slots gives 1 row, 10 slots give 2.
        return Math.max(1, (slots + 8) / 9);
    }

    public int functionalTitleY() {
        return 32;
    }

    private int functionalSlotsY() {
        return functionalTitleY() + 14;
    }

    public int cosmeticTitleY() {
        return functionalSlotsY() + rows(functionalSlots) * 18 + 12;
    }

    private int cosmeticSlotsY() {
        return cosmeticTitleY() + 14;
    }

    private int sectionIndex(int slot) {
        // Cosmetic slots restart at column zero on their own rows: with 10 functional slots, slot
        // 12 has index 2, so slotX gives 13 + 2 × 18 = 49.
        return grouped() && slot >= functionalSlots ? slot - functionalSlots : slot;
    }

    public int slotX(int slot) {
        return 13 + sectionIndex(slot) % 9 * 18;
    }

    public int slotY(int slot) {
        int start = !grouped() ? 30 : slot < functionalSlots ? functionalSlotsY() : cosmeticSlotsY();
        return start + sectionIndex(slot) / 9 * 18;
    }

    public int viewerMainY() {
        return grouped()
                ? cosmeticSlotsY() + rows(totalSlots - functionalSlots) * 18 + 14
                : 30 + rows(totalSlots) * 18 + 14;
    }

    public int imageHeight() {
        // Adds three inventory rows, a 4-pixel gap, the hotbar row and 6 pixels of margin; with 10
        // functional of 15 slots, viewerMainY is 140 and the height is 222.
        return viewerMainY() + 3 * 18 + 4 + 18 + 6;
    }
}
