/* Stand-in for the Bukkit API (no server can be had here): a barrel (its lid opens while someone looks in). */
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;

public class Barrel extends Container implements Lidded {
	private boolean open;

	public Barrel(Block block) {
		super(block, InventoryType.BARREL);
	}

	@Override
	public void open() {
		open = true;
	}

	@Override
	public void close() {
		open = false;
	}

	@Override
	public boolean isOpen() {
		return open;
	}
}
