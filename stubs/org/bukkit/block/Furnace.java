/* Stand-in for the Bukkit API (no server can be had here): a furnace block entity. */
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;

public class Furnace extends Container {
	private short burnTime, cookTime;
	private int cookTimeTotal = 200;

	public Furnace(Block block) {
		this(block, InventoryType.FURNACE);
	}

	protected Furnace(Block block, InventoryType type) {
		super(block, type);
	}

	public short getBurnTime() {
		return burnTime;
	}

	public void setBurnTime(short burnTime) {
		this.burnTime = burnTime;
	}

	public short getCookTime() {
		return cookTime;
	}

	public void setCookTime(short cookTime) {
		this.cookTime = cookTime;
	}

	public int getCookTimeTotal() {
		return cookTimeTotal;
	}

	public void setCookTimeTotal(int cookTimeTotal) {
		this.cookTimeTotal = cookTimeTotal;
	}
}
