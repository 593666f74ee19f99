/* Stand-in for the Bukkit API (no server can be had here): a furnace block entity. */
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;

public class Furnace extends Container {
	public Furnace(Block block) {
		this(block, InventoryType.FURNACE);
	}

	protected Furnace(Block block, InventoryType type) {
		super(block, type);
	}
}
