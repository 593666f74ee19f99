/* Stand-in for the AdvancedChests API, which cannot be had here: paged chests kept in memory by block. */
package us.lynuxcraft.deadsilenceiv.advancedchests;

import us.lynuxcraft.deadsilenceiv.advancedchests.managers.ChestManager;

public class AdvancedChestsAPI {
	private static final ChestManager chestManager = new ChestManager();

	public static ChestManager getChestManager() {
		return chestManager;
	}
}
