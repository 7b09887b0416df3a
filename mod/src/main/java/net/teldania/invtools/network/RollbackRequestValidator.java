/*
 * Checks a decoded rollback payload field by field and returns a translatable error for the first
 * failed check, or null when the request is acceptable. The backup id is checked against the
 * BackupType resolved from the category, so the category check has to come before it.
 */
package net.teldania.invtools.network;

import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.teldania.invtools.backup.BackupId;
import net.teldania.invtools.backup.BackupType;

public final class RollbackRequestValidator {
    private static final Pattern PLAYER_NAME = Pattern.compile("[A-Za-z0-9_]{1,16}");

    public static Component validate(RollbackActionPayload payload) {
        return validateRequest(payload);
    }

    static Component validateRequest(RollbackActionPayload payload) {
        // Names must be 1 to 16 letters, digits or underscores, and matches() requires the whole
        // string to fit, so "Steve!" or an empty name fails.
        if (payload == null || payload.targetName() == null || !PLAYER_NAME.matcher(payload.targetName()).matches()) {
            return Component.translatable("error.invtools.rollback.player_name");
        }
        BackupType type = payload.category() == null ? null : BackupType.fromFolderName(payload.category());
        if (type == null) {
            return Component.translatable("error.invtools.rollback.category");
        }
        if (!BackupId.isValidFor(payload.backupId(), type)) {
            return Component.translatable("error.invtools.rollback.timestamp");
        }
        // INVALID is what the payload codec produces for an ordinal it does not recognise.
        if (payload.action() == null || payload.action() == RollbackAction.INVALID) {
            return Component.translatable("error.invtools.rollback.action");
        }
        // Only RESTORE_SELECTION uses the index, as a bit mask; every other action must send 0, so
        // VIEW_INVENTORY with index 3 is rejected.
        if (payload.action() == RollbackAction.RESTORE_SELECTION) {
            return RestoreSelection.isValid(payload.index()) ? null
                    : Component.translatable("error.invtools.rollback.restore_selection");
        }
        return payload.index() == 0 ? null : Component.translatable("error.invtools.rollback.unexpected_index");
    }

    private RollbackRequestValidator() {
    }
}
