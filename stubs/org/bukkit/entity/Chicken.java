/* Stand-in for the Bukkit API (no server can be had here): a chicken that can lay an egg. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.entity.EntityDropItemEvent;
import org.bukkit.inventory.ItemStack;

public class Chicken extends Animals {

	public Chicken(EntityType type, Location location) {
		super(type, location);
	}

	/** Stand-in: lays an egg as the server does (EntityDropItemEvent); the egg item, or null if cancelled. */
	public Item layEgg() {
		Item egg = getWorld().dropItem(getLocation(), new ItemStack(Material.EGG));
		EntityDropItemEvent event = new EntityDropItemEvent(this, egg);
		callEvent(event);
		if(event.isCancelled()) {
			egg.remove();
			return null;
		}
		return egg;
	}
}
