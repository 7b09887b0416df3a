/*
 * Actions a rollback request can ask for, with INVALID marking an action that could not be
 * decoded.
 */
package net.teldania.invtools.network;

public enum RollbackAction {
    INVALID,
    VIEW_INVENTORY,
    RESTORE_INVENTORY,
    RESTORE_ALL,
    TELEPORT,
    RESTORE_EXPERIENCE,
    RESTORE_SELECTION
}
