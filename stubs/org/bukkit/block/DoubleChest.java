/* Stand-in for the Bukkit API (no server can be had here): two joined chests. */
package org.bukkit.block;

import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class DoubleChest implements InventoryHolder {
	private final Inventory inventory;

	public DoubleChest(Chest left, Chest right) {
		inventory = new DoubleChestInventory(this, left.getBlockInventory(), right.getBlockInventory());
	}

	@Override
	public Inventory getInventory() {
		return inventory;
	}
}
