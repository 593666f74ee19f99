/* Stand-in for the Bukkit API (no server can be had here): a breedable animal, adult or baby. */
package org.bukkit.entity;

import org.bukkit.Location;

public class Animals extends Creature {

	private boolean adult = true;

	public Animals(EntityType type, Location location) {
		super(type, location);
	}

	public boolean isAdult() {
		return adult;
	}

	public void setBaby() {
		adult = false;
	}
}
