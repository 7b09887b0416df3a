/*
 * Packs restore choices into an int bitmask with one bit per section, plus helpers to validate a
 * mask and test whether it includes a section.
 */
package net.teldania.invtools.network;

public final class RestoreSelection {
    public static final int INVENTORY = 1;
    public static final int TRINKETS = 2;
    public static final int EXPERIENCE = 4;
    /**
     * ALL is 7, the three bits together; any bit outside it makes a mask invalid.
     */
    public static final int ALL = INVENTORY | TRINKETS | EXPERIENCE;

    private RestoreSelection() {}

    /**
     * Valid means at least one section and nothing else: 5 (inventory and experience) passes, 0
     * fails, and 8 fails because 8 & ~7 is 8.
     */
    public static boolean isValid(int selection) {
        return selection != 0 && (selection & ~ALL) == 0;
    }

    /**
     * True when any bit of section is set in selection, so contains(3, TRINKETS) is 3 & 2 = 2,
     * true; a section of 0 always gives false.
     */
    public static boolean contains(int selection, int section) {
        return (selection & section) != 0;
    }
}
