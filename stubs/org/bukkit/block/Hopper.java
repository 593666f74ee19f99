/* Stand-in for the Bukkit API (no server can be had here): a hopper block entity. */
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;

public class Hopper extends Container {
	public Hopper(Block block) {
		super(block, InventoryType.HOPPER);
	}
}
