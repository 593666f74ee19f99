/* Stand-in for the Bukkit API (no server can be had here): a creature. */
package org.bukkit.entity;

import org.bukkit.Location;

public class Creature extends Mob {

	public Creature(EntityType type, Location location) {
		super(type, location);
	}
}
