/* Stand-in for the Bukkit API (no server can be had here): the inventory of a double chest, its slots being those of its two halves. */
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class DoubleChestInventory extends Inventory {

	private final Inventory left, right;

	public DoubleChestInventory(InventoryHolder holder, Inventory left, Inventory right) {
		super(holder, InventoryType.CHEST, left.getSize() + right.getSize(), "Large Chest");
		this.left = left;
		this.right = right;
	}

	public Inventory getLeftSide() {
		return left;
	}

	public Inventory getRightSide() {
		return right;
	}

	@Override
	protected ItemStack slot(int index) {
		return index < left.getSize() ? left.slot(index) : right.slot(index - left.getSize());
	}

	@Override
	protected void put(int index, ItemStack stack) {
		if(index < left.getSize()) left.put(index, stack);
		else right.put(index - left.getSize(), stack);
	}
}
