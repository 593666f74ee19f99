/* Stand-in for the Bukkit API (no server can be had here): a large fireball. */
package org.bukkit.entity;

import org.bukkit.Location;

public class LargeFireball extends Fireball {

	public LargeFireball(EntityType type, Location location) {
		super(type, location);
	}
}
