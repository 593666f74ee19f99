/* Stand-in for the Bukkit API (no server can be had here): a creeper, charged or not. */
package org.bukkit.entity;

import org.bukkit.Location;

public class Creeper extends Monster {

	private boolean powered;

	public Creeper(EntityType type, Location location) {
		super(type, location);
	}

	public void setPowered(boolean powered) {
		this.powered = powered;
	}
}
