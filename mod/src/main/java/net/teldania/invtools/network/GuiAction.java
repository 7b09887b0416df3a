/*
 * Enumerates GUI actions, with INVALID first so it holds ordinal zero.
 */
package net.teldania.invtools.network;

public enum GuiAction {
    INVALID,
    OPEN_MAIN,
    VIEW_INVENTORY,
    VIEW_TRINKETS,
    OPEN_ROLLBACK_CATEGORIES,
    OPEN_BACKUP_LIST,
    OPEN_BACKUP_CONTENT,
}
