/* Stand-in for the Bukkit API (no server can be had here): a hostile creature. */
package org.bukkit.entity;

import org.bukkit.Location;

public class Monster extends Creature implements Enemy {

	public Monster(EntityType type, Location location) {
		super(type, location);
	}
}
