/* Stand-in for the Bukkit API (no server can be had here): an arrow. */
package org.bukkit.entity;

import org.bukkit.Location;

public class Arrow extends Projectile {

	private double damage = 2;

	public Arrow(EntityType type, Location location) {
		super(type, location);
	}

	public double getDamage() {
		return damage;
	}

	public void setDamage(double damage) {
		this.damage = damage;
	}
}
