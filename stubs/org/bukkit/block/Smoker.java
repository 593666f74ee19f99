/* Stand-in for the Bukkit API (no server can be had here): a smoker block entity. */
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;

public class Smoker extends Furnace {
	public Smoker(Block block) {
		super(block, InventoryType.SMOKER);
	}
}
