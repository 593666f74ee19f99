/* Stand-in for the Bukkit API (no server can be had here): a display showing an item stack. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class ItemDisplay extends Display {

	private ItemStack itemStack;

	public ItemDisplay(EntityType type, Location location) {
		super(type, location);
	}

	public ItemStack getItemStack() {
		return itemStack == null ? null : itemStack.clone();
	}

	public void setItemStack(ItemStack item) {
		this.itemStack = item == null ? null : item.clone();
	}
}
