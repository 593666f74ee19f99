/* Stand-in for the Bukkit API (no server can be had here): a dispenser block entity. */
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;

public class Dispenser extends Container {
	public Dispenser(Block block) {
		super(block, InventoryType.DISPENSER);
	}
}
