/* Stand-in for the Bukkit API (no server can be had here): a block entity with an inventory (its holder is this state). */
package org.bukkit.block;

import org.bukkit.Bukkit;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;

public abstract class Container extends BlockState implements BlockInventoryHolder {
	private final Inventory inventory;
	private String customName;
	private boolean open;

	protected Container(Block block, InventoryType type) {
		super(block);
		inventory = Bukkit.createInventory(this, type);
	}

	@Override
	public Inventory getInventory() {
		return inventory;
	}

	public void setCustomName(String name) {
		this.customName = name;
	}

	/** The lid of the containers that are Lidded (chests, barrels). */
	public void open() {
		// Bukkit has these only on Lidded blocks.
		open = true;
	}

	public void close() {
		open = false;
	}

	public boolean isOpen() {
		return open;
	}
}
