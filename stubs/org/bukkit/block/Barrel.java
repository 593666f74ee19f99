/* Stand-in for the Bukkit API (no server can be had here): a barrel (its lid opens while someone looks in). */
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;

public class Barrel extends Container implements Lidded {
	public Barrel(Block block) {
		super(block, InventoryType.BARREL);
	}
}
