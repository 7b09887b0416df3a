/*
 * Checks TeleportValidator and RollbackRequestValidator directly, without a server. Each returns
 * null when a request passes, or a message whose translation key names the rule that failed, which
 * key reduces to that string.
 */
package net.teldania.invtools.command;

import static net.teldania.invtools.command.JobTest.key;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.teldania.invtools.network.*;

/** The checks on coordinates and rollback requests that come from a backup or a client. */
class RequestRulesTest {
    private static String coordinates(double x, double y, double z) {
        // The world height range given is -64 to 320.
        return key(TeleportValidator.validateVanillaCoordinates(x, y, z, -64, 320));
    }

    @Test
    void teleportCoordinatesMustBeFiniteAndInsideTheWorld() {
        // -30,000,000 and a y of -64 pass, while 30,000,000, -30,000,000.1 and a y of 320 fail, so
        // the low edges are inclusive and the high ones are not.
        assertNull(coordinates(-30_000_000, -64, 29_999_999.9));
        assertEquals("error.invtools.teleport.coordinates_non_finite", coordinates(Double.NaN, 70, 0));
        assertEquals("error.invtools.teleport.horizontal_limit", coordinates(30_000_000, 70, 0));
        assertEquals("error.invtools.teleport.horizontal_limit", coordinates(0, 70, -30_000_000.1));
        assertEquals("error.invtools.teleport.out_of_bounds", coordinates(0, 320, 0));
        assertEquals("error.invtools.teleport.out_of_bounds", coordinates(0, -64.1, 0));
    }

    private static String request(String name, String category, String id, RollbackAction action, int index) {
        return key(RollbackRequestValidator.validate(new RollbackActionPayload(name, category, id, action, index)));
    }

    @Test
    void rollbackRequestsNeedANameCategoryIdActionAndFittingIndex() {
        // A well-formed death backup id.
        String id = "de-03152024-142530";
        // Underscores and digits are allowed in names, and RestoreSelection.ALL is an accepted
        // selection.
        assertNull(request("Bob_2", "death", id, RollbackAction.TELEPORT, 0));
        assertNull(request("Bob", "death", id, RollbackAction.RESTORE_SELECTION, RestoreSelection.ALL));
        assertEquals("error.invtools.rollback.player_name", request("Bob!", "death", id, RollbackAction.TELEPORT, 0));
        // 17 characters is one too many.
        assertEquals("error.invtools.rollback.player_name", request("A".repeat(17), "death", id, RollbackAction.TELEPORT, 0));
        // Category names must match in lower case.
        assertEquals("error.invtools.rollback.category", request("Bob", "Death", id, RollbackAction.TELEPORT, 0));
        // The category passes, so the id that does not fit it fails at the timestamp rule instead.
        assertEquals("error.invtools.rollback.timestamp", request("Bob", "exit", id, RollbackAction.TELEPORT, 0));
        assertEquals("error.invtools.rollback.action", request("Bob", "death", id, RollbackAction.INVALID, 0));
        // A selection of 0 or 8 is refused.
        assertEquals("error.invtools.rollback.restore_selection", request("Bob", "death", id, RollbackAction.RESTORE_SELECTION, 0));
        assertEquals("error.invtools.rollback.restore_selection", request("Bob", "death", id, RollbackAction.RESTORE_SELECTION, 8));
        // An action other than restore selection still refuses an index of -1.
        assertEquals("error.invtools.rollback.unexpected_index", request("Bob", "death", id, RollbackAction.VIEW_INVENTORY, -1));
        // A null payload fails at the first rule, the player name.
        assertEquals("error.invtools.rollback.player_name", key(RollbackRequestValidator.validate(null)));
    }
}
