/* Stand-in for the Bukkit API (no server can be had here): a dropper block entity. */
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;

public class Dropper extends Container {
	public Dropper(Block block) {
		super(block, InventoryType.DROPPER);
	}
}
