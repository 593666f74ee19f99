/* Stand-in for the Bukkit API (no server can be had here): a sheep. */
package org.bukkit.entity;

import org.bukkit.Location;

public class Sheep extends Animals {

	private boolean sheared;

	public Sheep(EntityType type, Location location) {
		super(type, location);
	}

	public boolean isSheared() {
		return sheared;
	}

	public void setSheared(boolean sheared) {
		this.sheared = sheared;
	}
}
