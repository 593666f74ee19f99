/* Stand-in for the Bukkit API (no server can be had here): a small fireball. */
package org.bukkit.entity;

import org.bukkit.Location;

public class SmallFireball extends Fireball {

	public SmallFireball(EntityType type, Location location) {
		super(type, location);
	}
}
