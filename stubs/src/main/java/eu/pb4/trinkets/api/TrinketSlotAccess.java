// Stand-in for the Trinkets API's slot access: one slot of a trinket group.
package eu.pb4.trinkets.api;

public record TrinketSlotAccess(TrinketInventory inventory, int index) {
}
