package com.MT.triggersUtility.TUInterface;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Holder of the plug-in's own inventories; the key tells what an inventory is for.
 */
public class TUInventory implements InventoryHolder {
	public final String key;
	private Inventory inventory;

	private TUInventory(String key) {
		this.key = key;
	}

	public static Inventory createInventory(String title, int rows, String key) {
		TUInventory holder = new TUInventory(key);
		holder.inventory = Bukkit.createInventory(holder, rows * 9, title);
		return holder.inventory;
	}

	@Override
	public Inventory getInventory() {
		return inventory;
	}
}
