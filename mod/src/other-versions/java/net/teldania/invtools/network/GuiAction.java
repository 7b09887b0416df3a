package net.teldania.invtools.network;

/** Menu navigation actions a client can request. */
public enum GuiAction {
    /**
     * Ordinals are the wire format, so add new actions at the end. Unknown ordinals decode to
     * INVALID.
     */
    INVALID,
    OPEN_MAIN,
    VIEW_INVENTORY,
    OPEN_ROLLBACK_CATEGORIES,
    OPEN_BACKUP_LIST,
    OPEN_BACKUP_CONTENT
}
