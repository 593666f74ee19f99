package com.MT.triggersUtility.TUInterface;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;

public class TUInventory {

	/**
	 * An inventory of that many rows; the key names what it is for.
	 */
	public static Inventory createInventory(String title, int rows, String key) {
		// No holder, so TUInterfaceScrolling's listener ignores these. Three rows give 27 slots.
		return Bukkit.createInventory(null, rows * 9, title);
	}
}
