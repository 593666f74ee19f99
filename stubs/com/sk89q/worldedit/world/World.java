/* Stand-in for the WorldEdit API (used by WorldGuard), which cannot be had here. */
package com.sk89q.worldedit.world;

/**
 * A world as WorldEdit names it: the Bukkit world's name.
 */
public class World {
	private final String name;

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof World && ((World) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
