/* Stand-in for the Bukkit API (no server can be had here): an arrow. */
package org.bukkit.entity;

import org.bukkit.Location;

public class Arrow extends Projectile {

	public Arrow(EntityType type, Location location) {
		super(type, location);
	}
}
