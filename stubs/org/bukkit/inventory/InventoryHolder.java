/* Stand-in for the Bukkit API (no server can be had here): what holds an inventory. */
package org.bukkit.inventory;

public interface InventoryHolder {

	Inventory getInventory();
}
