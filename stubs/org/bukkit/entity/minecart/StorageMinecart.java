/* Stand-in for the Bukkit API (no server can be had here): a minecart with a chest. */
package org.bukkit.entity.minecart;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class StorageMinecart extends Entity implements InventoryHolder {

	private final Inventory inventory = new Inventory(this, InventoryType.CHEST);

	public StorageMinecart(EntityType type, Location location) {
		super(type, location);
	}

	@Override
	public Inventory getInventory() {
		return inventory;
	}
}
