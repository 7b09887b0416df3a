/*
 * Bit flags for which parts of a backup a selective restore covers: bit value 1 for inventory and
 * 4 for experience, with ALL as their union.
 */
package net.teldania.invtools.network;

public final class RestoreSelection {
    public static final int INVENTORY = 1;
    public static final int EXPERIENCE = 4;
    public static final int ALL = INVENTORY | EXPERIENCE;

    public static boolean isValid(int selection) {
        // A valid mask is nonzero and uses only known bits: 1, 4 and 5 pass, while 0, 2 and 6
        // fail.
        return selection != 0 && (selection & ~ALL) == 0;
    }

    public static boolean contains(int selection, int section) {
        return (selection & section) != 0;
    }

    private RestoreSelection() {
    }
}
