/*
 * Enumerates rollback actions, with INVALID first so it holds ordinal zero.
 */
package net.teldania.invtools.network;

public enum RollbackAction {
    INVALID,
    VIEW_INVENTORY,
    VIEW_TRINKETS,
    RESTORE_INVENTORY,
    RESTORE_TRINKETS,
    RESTORE_ALL,
    TELEPORT,
    RESTORE_EXPERIENCE,
    RESTORE_SELECTION,
}
