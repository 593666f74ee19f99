/* Stand-in for the Bukkit API (no server can be had here): a dropped item on the ground. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {

	private ItemStack itemStack = new ItemStack(Material.STONE);
	private int pickupDelay = 10;

	public Item(EntityType type, Location location) {
		super(type, location);
	}

	public ItemStack getItemStack() {
		return itemStack.clone();
	}

	public void setItemStack(ItemStack stack) {
		this.itemStack = stack.clone();
	}

	public void setPickupDelay(int delay) {
		this.pickupDelay = delay;
	}
}
