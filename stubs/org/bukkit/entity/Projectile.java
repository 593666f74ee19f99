/* Stand-in for the Bukkit API (no server can be had here): a projectile and who shot it. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class Projectile extends Entity {

	private ProjectileSource shooter;

	public Projectile(EntityType type, Location location) {
		super(type, location);
	}

	/**
	 * Always null: this stub has no setShooter, unlike Bukkit.
	 */
	public ProjectileSource getShooter() {
		return shooter;
	}

}
