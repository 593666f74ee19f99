/* Stand-in for the Bukkit API (no server can be had here): a blast furnace block entity. */
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;

public class BlastFurnace extends Furnace {
	public BlastFurnace(Block block) {
		super(block, InventoryType.BLAST_FURNACE);
	}
}
