/* Stand-in for the Bukkit API (no server can be had here): a chest (its lid opens while someone looks in). */
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;

public class Chest extends Container implements Lidded {
	private boolean open;

	public Chest(Block block) {
		super(block, InventoryType.CHEST);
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
