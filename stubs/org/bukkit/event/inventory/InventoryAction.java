/* Stand-in for the Bukkit API (no server can be had here): what a click does to the slot and cursor. */
package org.bukkit.event.inventory;

public enum InventoryAction {
	/**
	 * Only some of Bukkit's actions.
	 */
	NOTHING, PICKUP_ALL, PICKUP_HALF, PLACE_ALL, PLACE_SOME, PLACE_ONE, SWAP_WITH_CURSOR, DROP_ALL_CURSOR, DROP_ONE_CURSOR, MOVE_TO_OTHER_INVENTORY, UNKNOWN
}
