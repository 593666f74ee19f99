/* Stand-in for the Bukkit API (no server can be had here): a block entity with an inventory (its holder is this state). */
package org.bukkit.block;

import org.bukkit.Bukkit;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;

public abstract class Container extends BlockState implements BlockInventoryHolder {
	private final Inventory inventory;
	private String customName;

	protected Container(Block block, InventoryType type) {
		super(block);
		inventory = Bukkit.createInventory(this, type);
	}

	@Override
	public Inventory getInventory() {
		return inventory;
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String name) {
		this.customName = name;
	}
}
