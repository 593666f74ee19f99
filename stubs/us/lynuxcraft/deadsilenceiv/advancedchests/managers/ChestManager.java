/* Stand-in for the AdvancedChests API, which cannot be had here: paged chests kept in memory by block. */
package us.lynuxcraft.deadsilenceiv.advancedchests.managers;

import java.util.HashMap;

import org.bukkit.Location;

import us.lynuxcraft.deadsilenceiv.advancedchests.chest.AdvancedChest;

public class ChestManager {
	private final HashMap<String, AdvancedChest<?, ?>> chests = new HashMap<String, AdvancedChest<?, ?>>();

	private static String key(Location loc) {
		return loc.getWorld().getName() + "/" + loc.getBlockX() + "/" + loc.getBlockY() + "/" + loc.getBlockZ();
	}

	public AdvancedChest<?, ?> getAdvancedChest(Location loc) {
		return chests.get(key(loc));
	}

	/**
	 * What placing an advanced chest does: a chest of that many pages of that many slots at the block.
	 */
	public AdvancedChest<Object, Object> createAdvancedChest(Location loc, int pages, int pageSize) {
		AdvancedChest<Object, Object> chest = new AdvancedChest<Object, Object>(pages, pageSize);
		chests.put(key(loc), chest);
		return chest;
	}
}
