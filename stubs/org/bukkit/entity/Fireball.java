/* Stand-in for the Bukkit API (no server can be had here): a fireball with its yield and fire setting. */
package org.bukkit.entity;

import org.bukkit.Location;

/**
 * No getYield or isIncendiary here, unlike Bukkit.
 */
public class Fireball extends Projectile {

	private float yield = 1;
	private boolean incendiary = true;

	public Fireball(EntityType type, Location location) {
		super(type, location);
	}

	public void setYield(float yield) {
		this.yield = yield;
	}

	public void setIsIncendiary(boolean incendiary) {
		this.incendiary = incendiary;
	}
}
